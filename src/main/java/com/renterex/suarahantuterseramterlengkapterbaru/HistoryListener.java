package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.Intent;

/**
 * Asked by an ActivityChooserModel before it hands out a chosen intent; true means the listener
 * has taken the intent over.
 */
interface HistoryListener {

    boolean onChooseActivity(ActivityChooserModel model, Intent intent);
}
