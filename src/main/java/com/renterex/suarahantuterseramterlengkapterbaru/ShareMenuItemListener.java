package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;

/**
 * Click listener of the share sub-menu's items: starts the activity whose index is the item's id.
 */
class ShareMenuItemListener implements MenuItem.OnMenuItemClickListener {

    private final ShareActionProvider provider;

    ShareMenuItemListener(ShareActionProvider provider) {
        this.provider = provider;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent = ActivityChooserModel.get(provider.context, provider.historyFileName)
                .chooseActivity(item.getItemId());
        if (intent != null) {
            provider.context.startActivity(intent);
        }
        return true;
    }
}
