package com.renterex.suarahantuterseramterlengkapterbaru;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Opens store links for Market95234.
 */
final class MarketLauncher {

    private MarketLauncher() {
    }

    /**
     * Views the first link; when no activity handles it, the second.
     */
    static void openLink(Context context, String first, String second) {
        try {
            view(context, first);
        } catch (ActivityNotFoundException e) {
            view(context, second);
        }
    }

    private static void view(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    static boolean isAmazonMarket() {
        return "Amazon".equals(Build.MANUFACTURER);
    }

    /**
     * The same query in Amazon's form, or "" for a sublink Amazon has no form for.
     */
    static String toAmazonQuery(String sublink) {
        if (sublink.startsWith("details?id=")) {
            return "android?p=" + sublink.substring("details?id=".length());
        } else if (sublink.startsWith("developer?id=")) {
            return "android?s=" + sublink.substring("developer?id=".length()) + "&showAll=1";
        } else if (sublink.startsWith("search?q=")) {
            return "android?s=" + sublink.substring("search?q=".length());
        }
        return "";
    }

    /**
     * This app is built for Google Play and names no other store.
     */
    static boolean isAlternateMarket() {
        return false;
    }

    /**
     * The alternate store's link for the sublink, or null while alternate_market_link is empty.
     */
    static String getAlternateMarketLink(Context context, String sublink) {
        final String link = context.getString(R.string.alternate_market_link);
        return link.length() > 0 ? link + sublink : null;
    }
}
