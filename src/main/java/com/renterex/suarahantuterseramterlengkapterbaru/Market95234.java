package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.widget.Toast;

/**
 * Opens the configured store link in the app market available on the device.
 */
public class Market95234
{
    public void runIntent (Context context)
    {
        String sublink = context.getApplicationContext().getResources().getString(R.string.Market95234_sublink);

        // Launch a market query or 3rd party link.
        if (MarketLauncher.isAmazonMarket()) {
            // Amazon app market link
            final String app = MarketLauncher.toAmazonQuery(sublink);
            // An empty Amazon query shows a toast instead.
            if (app.length() > 0) {
                MarketLauncher.openLink(context,                             // 1st choice open with Amazon App
                        "amzn://apps/" + app,
                        "http://www.amazon.com/gp/mas/dl/" + app);          // 2nd choice open with browser
            } else {
                // can't find a valid market link.
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        } else if (MarketLauncher.isAlternateMarket()) {
            // alternate app market link
            final String app = MarketLauncher.getAlternateMarketLink(context, sublink);
            // A null or empty link opens nothing and shows no message.
            if (app != null && !app.equals("")) {
                // The same link is passed as first and second choice, so there is no separate
                // browser fallback.
                MarketLauncher.openLink(context, app, app);
            }
        } else { // default market
            MarketLauncher.openLink(context, "market://" + sublink,
                    !sublink.startsWith("details?") && !sublink.startsWith("developer?") ?
                    "http://play.google.com/store/"        + sublink : // full user query
                    "http://play.google.com/store/apps/"    + sublink); // only app/dev query
        }
    }
}
