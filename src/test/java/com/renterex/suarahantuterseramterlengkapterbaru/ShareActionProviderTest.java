/*
 * Exercises ShareActionProvider against fake share targets, which are activities registered with
 * the package manager as handling ACTION_SEND of text/plain. The provider lists them in a sub-menu
 * or in an ActivityChooserView, starts the chosen one with the share intent, and writes each
 * choice as one line in a history file. The counts in that file then decide the order of the
 * targets. Each test uses a history file named after itself, and a shareListener sees every choice
 * and can stop the start by returning true.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.PopupMenu;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {

    @Rule
    public final TestName testName = new TestName();

    /**
     * setup drives the activity through creation to resumed, and each test gets new instances of
     * these fields.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShareActionProvider provider = new ShareActionProvider(activity);
    /**
     * The same sub-menu is prepared again on each titles call. Its size staying 5 after a second
     * prepare shows the provider refills it rather than appending.
     */
    private final SubMenu subMenu = new MenuBuilder(activity).addSubMenu("Share");

    /** Each test its own history file, since models are kept per file name for the process. */
    private String historyFile() {
        // For example, the first test writes to
        // "subMenuListsFourTargetsAndSeeAllThenPutsTheChoiceFirst.history".
        return testName.getMethodName() + ".history";
    }

    private static ComponentName app(int i) {
        return new ComponentName("share.app" + i, "share.app" + i + ".Send");
    }

    /** Apps that take shared text, as installed ones would; then the provider shares a text. */
    private void share(int apps) throws Exception {
        for (int i = 0; i < apps; i++) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            // The activity is registered only if absent, so calling share twice in one test adds
            // only the new indexes. share(0) and then share(3) leaves share.app0 to share.app2.
            shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app(i));
            shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app(i), filter);
        }
        // The history file is given before the share intent.
        provider.setHistoryFileName(historyFile());
        provider.setShareIntent(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Boo!"));
    }

    private List<String> titles() {
        // Preparing first makes the titles reflect the current targets and history.
        provider.onPrepareSubMenu(subMenu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < subMenu.size(); i++) {
            titles.add(subMenu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private String history() throws Exception {
        try (FileInputStream in = activity.openFileInput(historyFile())) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void subMenuListsFourTargetsAndSeeAllThenPutsTheChoiceFirst() throws Exception {
        share(6);
        List<String> titles = titles();
        // Six targets give four direct items plus "See all", five in total. The "See all" item's
        // own sub-menu holds all six.
        assertEquals(5, titles.size());
        assertEquals("See all", titles.get(4));
        assertEquals(6, subMenu.getItem(4).getSubMenu().size());

        assertTrue(((MenuItemImpl) subMenu.getItem(2)).invoke());
        Intent started = started();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("Boo!", started.getStringExtra(Intent.EXTRA_TEXT));
        // After one choice, the chosen target moves to first place in the freshly prepared list.
        assertEquals(titles.get(2), titles().get(0));
        assertEquals(5, subMenu.size());
        // One choice writes one line: the started component's flattened name followed by a
        // newline.
        assertEquals(started.getComponent().flattenToString() + "\n", history());
    }

    @Test
    public void actionViewStartsTheMostChosenAndShowsTheThemeShareIcon() throws Exception {
        share(6);
        titles();
        ((MenuItemImpl) subMenu.getItem(3)).invoke();
        ComponentName chosen = started().getComponent();

        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        assertEquals(View.VISIBLE, view.defaultButton.getVisibility());
        // Clicking the default button starts the most chosen target with the same share text.
        assertTrue(view.defaultButton.performClick());
        Intent started = started();
        assertEquals(chosen, started.getComponent());
        assertEquals("Boo!", started.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(R.drawable.ic_share,
                shadowOf(view.expandButton.getDrawable()).getCreatedFromResId());

        // The expand button opens a popup with all six targets. Clicking the sixth one starts its
        // app, and that app's label matches the item title.
        assertTrue(view.expandButton.performClick());
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(6, popup.getMenu().size());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(5));
        assertEquals(popup.getMenu().getItem(5).getTitle(),
                activity.getPackageManager().resolveActivity(started(), 0).loadLabel(
                        activity.getPackageManager()));
    }

    @Test
    public void shareListenerGetsTheChoiceAndMayTakeItOver() throws Exception {
        List<Intent> heard = new ArrayList<>();
        boolean[] takeOver = {false};
        // The listener records every choice. While it returns false the provider still starts the
        // app itself.
        provider.shareListener = (from, intent) -> {
            assertEquals(provider, from);
            heard.add(intent);
            return takeOver[0];
        };
        share(6);
        titles();
        ((MenuItemImpl) subMenu.getItem(1)).invoke();
        Intent started = started();
        assertEquals(1, heard.size());
        assertEquals(started.getComponent(), heard.get(0).getComponent());
        assertEquals("Boo!", heard.get(0).getStringExtra(Intent.EXTRA_TEXT));

        // Once the listener returns true it still hears the choice, but nothing is started, so
        // started() is null.
        takeOver[0] = true;
        ((MenuItemImpl) subMenu.getItem(0)).invoke();
        assertEquals(2, heard.size());
        assertNull(started());
    }

    @Test
    public void historyLeftInTheFileRanksByHowOftenEachWasChosen() throws Exception {
        try (OutputStream out = activity.openFileOutput(historyFile(), Context.MODE_PRIVATE)) {
            // share.app5 appears once and share.app1 twice, so app1 must rank first and app5
            // second.
            String lines = app(5).flattenToString() + "\n" + app(1).flattenToString() + "\n"
                    + app(1).flattenToString() + "\n";
            out.write(lines.getBytes(StandardCharsets.UTF_8));
        }
        share(6);
        ActivityChooserModel model = ActivityChooserModel.get(activity, historyFile());
        assertEquals(app(1).getClassName(), model.getActivity(0).activityInfo.name);
        assertEquals(app(5).getClassName(), model.getActivity(1).activityInfo.name);
    }

    @Test
    public void fewTargetsHaveNoSeeAllAndNoneDisableTheView() throws Exception {
        // With no targets, the view hides its default button, disables expanding, and the sub-menu
        // is empty.
        share(0);
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        assertEquals(View.GONE, view.defaultButton.getVisibility());
        assertFalse(view.expandButton.isEnabled());
        assertEquals(0, titles().size());

        // Three targets fit without the "See all" entry, so the last item has no sub-menu.
        share(3);
        assertEquals(3, titles().size());
        assertFalse(subMenu.getItem(2).hasSubMenu());
    }
}
