/*
 * Checks that Market95234.runIntent opens this package's store page in a store app when one
 * handles the link, and otherwise opens the same page as a web link. The device manufacturer
 * decides which store is used: Play Store links normally, and Amazon links when the manufacturer
 * is "Amazon". A helper registers a store handler for one link at a time and reads back the data
 * of each started activity. A last test passes Play Store query forms to
 * MarketLauncher.toAmazonQuery.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class Market95234Test {

    private static final String PACKAGE = "com.renterex.suarahantuterseramterlengkapterbaru";
    private final Application context = RuntimeEnvironment.getApplication();

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /**
     * Installs a store app for the first link only, then for the second only (as installed apps
     * would handle them), and checks that runIntent views each in turn.
     */
    private void assertOpensWithFallback(String first, String second) {
        // With activity checking on, starting an intent that no registered activity resolves fails
        // instead of being recorded. That failure is what drives runIntent to try the second link.
        shadowOf(context).checkActivities(true);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store.app";
        info.activityInfo.name = "store.app.View";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(view(first), info);
        new Market95234().runIntent(context);
        // getNextStartedActivity removes the intent it returns, so the assert after the second run
        // sees only that run's start.
        assertEquals(first, shadowOf(context).getNextStartedActivity().getDataString());

        // Once the first link has no handler, the second runIntent has to fall back to the web
        // link.
        shadowOf(context.getPackageManager()).removeResolveInfosForIntent(view(first), "store.app");
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(view(second), info);
        new Market95234().runIntent(context);
        assertEquals(second, shadowOf(context).getNextStartedActivity().getDataString());
    }

    @Test
    public void opensThePlayStoreAndFallsBackToTheBrowser() {
        assertOpensWithFallback("market://details?id=" + PACKAGE,
                "http://play.google.com/store/apps/details?id=" + PACKAGE);
    }

    @Test
    public void opensTheAmazonStoreOnAnAmazonDevice() {
        // The manufacturer alone switches runIntent to the Amazon links. The package name is the
        // same.
        ShadowBuild.setManufacturer("Amazon");
        assertOpensWithFallback("amzn://apps/android?p=" + PACKAGE,
                "http://www.amazon.com/gp/mas/dl/android?p=" + PACKAGE);
    }

    @Test
    public void amazonQueriesFollowTheStoreRules() {
        // Each Play Store form maps to an Amazon form: details?id=a.b gives android?p=a.b,
        // developer?id=Dev gives android?s=Dev&showAll=1, and search?q=ghost gives
        // android?s=ghost. An unrecognised form such as collection gives the empty string.
        assertEquals("android?p=a.b", MarketLauncher.toAmazonQuery("details?id=a.b"));
        assertEquals("android?s=Dev&showAll=1", MarketLauncher.toAmazonQuery("developer?id=Dev"));
        assertEquals("android?s=ghost", MarketLauncher.toAmazonQuery("search?q=ghost"));
        assertEquals("", MarketLauncher.toAmazonQuery("collection?id=x"));
    }
}
