/*
 * Supplies a share action for an action bar: a compact chooser view and a sub-menu that list the
 * apps able to handle a share intent. Every method looks up the ActivityChooserModel by the
 * context and the current history file name, and that model holds the intent and the activities.
 * Set the file name before the intent, the view or the menu, since each call uses whatever name is
 * current at that moment. Clicks on every menu entry go to one listener bound to this provider.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.SubMenu;

public class ShareActionProvider extends ActionProvider {

    final Context context;

    String historyFileName = "share_history.xml";

    private HistoryListener historyListener;
    ShareListener shareListener;
    /**
     * Upper bound on entries shown directly in the sub-menu; any further activities appear only in
     * the 'see all' sub-menu.
     */
    private int maxActivityCount = 4;
    private final ShareMenuItemListener menuItemListener = new ShareMenuItemListener(this);

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    public final void setShareIntent(Intent intent) {
        ActivityChooserModel.get(context, historyFileName).setIntent(intent);
    }

    public final void setHistoryFileName(String historyFile) {
        historyFileName = historyFile;
        // The history listener is attached only when a share listener is already set; it is
        // created once and reused for later file names.
        if (shareListener != null) {
            if (historyListener == null) {
                historyListener = new HistoryChangeListener(this);
            }
            ActivityChooserModel.get(context, historyFileName).setHistoryListener(historyListener);
        }
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    @Override
    public View onCreateActionView() {

        ActivityChooserModel dataModel = ActivityChooserModel.get(context, historyFileName);
        ActivityChooserView activityChooserView = new ActivityChooserView(context);
        activityChooserView.setActivityChooserModel(dataModel);

        TypedValue outTypedValue = new TypedValue();
        // With reference resolution on, resourceId names the drawable that the theme's share
        // attribute points at.
        context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, outTypedValue, true);
        final Drawable drawable = context.getResources().getDrawable(outTypedValue.resourceId);
        activityChooserView.setExpandButtonDrawable(drawable);
        activityChooserView.setProvider(this);
        activityChooserView.updateDefaultActionButton();
        activityChooserView.updateExpandButton();

        return activityChooserView;
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {

        // Clear the previously added items.
        subMenu.clear();

        ActivityChooserModel dataModel = ActivityChooserModel.get(context, historyFileName);
        final PackageManager packageManager = context.getPackageManager();

        final int activityCount = dataModel.getActivityCount();
        // Example: 6 activities give items with ids and orders 0 to 3, then a 'see all' sub-menu
        // with id 4 that holds all 6; with no activities nothing is added.
        final int shownActivityCount = Math.min(activityCount, maxActivityCount);

        // Populate the sub-menu with a sub set of the activities.
        for (int i = 0; i < shownActivityCount; i++) {
            ResolveInfo activity = dataModel.getActivity(i);
            subMenu.add(0, i, i, activity.loadLabel(packageManager))
                    .setIcon(activity.loadIcon(packageManager))
                    .setOnMenuItemClickListener(menuItemListener);
        }

        if (shownActivityCount < activityCount) {

            // Add a sub-menu for showing all activities as a list item.
            SubMenu expandedSubMenu = subMenu.addSubMenu(0, shownActivityCount,
                    shownActivityCount,
                    context.getString(R.string.activity_chooser_view_see_all));

            // Populate the expanded sub-menu with all activities.
            for (int i = 0; i < activityCount; i++) {
                ResolveInfo activity = dataModel.getActivity(i);
                expandedSubMenu.add(0, i, i, activity.loadLabel(packageManager))
                        .setIcon(activity.loadIcon(packageManager))
                        .setOnMenuItemClickListener(menuItemListener);
            }
        }
    }

}
