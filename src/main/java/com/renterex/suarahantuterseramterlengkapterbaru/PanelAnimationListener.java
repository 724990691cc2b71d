package com.renterex.suarahantuterseramterlengkapterbaru;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listener of the panel's fade: the panel becomes visible as the fade starts.
 */
class PanelAnimationListener implements Animation.AnimationListener {

    private final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        panel.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
