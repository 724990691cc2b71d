package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.Intent;

/**
 * Told which share target was picked from a ShareActionProvider; true means it handles the intent.
 */
interface ShareListener {

    boolean onShareTargetSelected(ShareActionProvider provider, Intent intent);
}
