package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.Intent;

/**
 * The provider's HistoryListener: hands each choice to the provider's share listener.
 */
class HistoryChangeListener implements HistoryListener {

    private final ShareActionProvider provider;

    HistoryChangeListener(ShareActionProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean onChooseActivity(ActivityChooserModel model, Intent intent) {
        return provider.shareListener.onShareTargetSelected(provider, intent);
    }
}
