/*
 * Pairs two image buttons in front of an ActivityChooserModel for an action bar provider. The
 * default button starts the model's index 0. The expand button builds a pop-up menu whose item ids
 * are model indexes. Both routes end in start, which asks the model for the chosen intent and
 * launches it unless the history listener took it over. It then refreshes the default button,
 * because recording the choice can reorder the model. The model and the provider must be set
 * before any click or update, since the methods use both.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share action view: a button that starts the most chosen activity, and an expand button
 * whose pop-up lists every activity of the model.
 */
class ActivityChooserView extends LinearLayout {

    final ImageButton defaultButton;
    final ImageButton expandButton;
    private ActivityChooserModel model;
    private ActionProvider provider;

    ActivityChooserView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        defaultButton = new ImageButton(context);
        // Index 0 is the most chosen activity, because the model keeps its list sorted by choice
        // count.
        defaultButton.setOnClickListener(view -> start(0));
        expandButton = new ImageButton(context);
        expandButton.setOnClickListener(view -> showPopup());
        addView(defaultButton);
        addView(expandButton);
    }

    void setActivityChooserModel(ActivityChooserModel model) {
        this.model = model;
    }

    void setExpandButtonDrawable(Drawable drawable) {
        expandButton.setImageDrawable(drawable);
    }

    void setProvider(ActionProvider provider) {
        this.provider = provider;
    }

    /** Shows the icon of the most chosen activity, or hides the button while there is none. */
    void updateDefaultActionButton() {
        // With no activities, getActivity(0) would fail, so the button is hidden instead.
        if (model.getActivityCount() == 0) {
            defaultButton.setVisibility(GONE);
            return;
        }
        PackageManager packageManager = getContext().getPackageManager();
        ResolveInfo activity = model.getActivity(0);
        defaultButton.setImageDrawable(activity.loadIcon(packageManager));
        defaultButton.setContentDescription(activity.loadLabel(packageManager));
        defaultButton.setVisibility(VISIBLE);
    }

    void updateExpandButton() {
        // A disabled button takes no clicks, so the pop-up is not built over an empty model.
        expandButton.setEnabled(model.getActivityCount() > 0);
    }

    private void showPopup() {
        PopupMenu popup = new PopupMenu(getContext(), expandButton);
        PackageManager packageManager = getContext().getPackageManager();
        for (int i = 0; i < model.getActivityCount(); i++) {
            // Both the item id and the order equal the model index, so the click listener passes
            // getItemId straight to start; the third listed activity has id 2.
            popup.getMenu().add(Menu.NONE, i, i, model.getActivity(i).loadLabel(packageManager));
        }
        popup.setOnMenuItemClickListener(item -> start(item.getItemId()));
        // The provider hears that the sub-UI is visible just before show, and hears again when the
        // pop-up is dismissed.
        popup.setOnDismissListener(menu -> provider.subUiVisibilityChanged(false));
        provider.subUiVisibilityChanged(true);
        popup.show();
    }

    /** Starts the activity at index unless the model's history listener took it over. */
    private boolean start(int index) {
        Intent intent = model.chooseActivity(index);
        if (intent != null) {
            getContext().startActivity(intent);
        }
        // Refreshed after each choice, since recording it may move another activity to index 0.
        updateDefaultActionButton();
        // True marks the pop-up menu click as handled.
        return true;
    }
}
