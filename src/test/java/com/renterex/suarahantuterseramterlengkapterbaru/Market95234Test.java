package com.renterex.suarahantuterseramterlengkapterbaru;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class Market95234Test {

    private static final String PACKAGE = "com.renterex.suarahantuterseramterlengkapterbaru";
    private final Application context = RuntimeEnvironment.getApplication();

    /** A store app that handles views of the given link's scheme, as an installed app would. */
    private void installViewerFor(String link) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store.app";
        info.activityInfo.name = "store.app.View";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)), info);
    }

    private String startedLink() {
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        return started.getDataString();
    }

    @Test
    public void opensThePlayStoreAndFallsBackToTheBrowser() {
        shadowOf(context).checkActivities(true);
        installViewerFor("market://details?id=" + PACKAGE);
        new Market95234().runIntent(context);
        assertEquals("market://details?id=" + PACKAGE, startedLink());

        shadowOf(context.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE)), "store.app");
        installViewerFor("http://play.google.com/store/apps/details?id=" + PACKAGE);
        new Market95234().runIntent(context);
        assertEquals("http://play.google.com/store/apps/details?id=" + PACKAGE, startedLink());
    }

    @Test
    public void opensTheAmazonStoreOnAnAmazonDevice() {
        ShadowBuild.setManufacturer("Amazon");
        shadowOf(context).checkActivities(true);
        installViewerFor("amzn://apps/android?p=" + PACKAGE);
        new Market95234().runIntent(context);
        assertEquals("amzn://apps/android?p=" + PACKAGE, startedLink());

        shadowOf(context.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + PACKAGE)), "store.app");
        installViewerFor("http://www.amazon.com/gp/mas/dl/android?p=" + PACKAGE);
        new Market95234().runIntent(context);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + PACKAGE, startedLink());
    }

    @Test
    public void amazonQueriesFollowTheStoreRules() {
        assertEquals("android?p=a.b", MarketLauncher.toAmazonQuery("details?id=a.b"));
        assertEquals("android?s=Dev&showAll=1", MarketLauncher.toAmazonQuery("developer?id=Dev"));
        assertEquals("android?s=ghost", MarketLauncher.toAmazonQuery("search?q=ghost"));
        assertEquals("", MarketLauncher.toAmazonQuery("collection?id=x"));
    }
}
