package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	private int duration = 300; 
	private boolean open = false;
	// the panel's animation
	private Animation animation = null;

	public SlidingPanel(Context context, AttributeSet attributeSet) {

        super(context, attributeSet);
        final TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.SlidingPanel, 0, 0);

        // Attribute index 0 is the duration; 300 is used when the layout omits it.
        duration = attributes.getInt(0, 300);
        // Recycle only after every attribute has been read; the array is unusable afterwards.
        attributes.recycle();

        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
        animation.setDuration(duration);
        animation.setAnimationListener(animationListener);
		final String isOpen = "SlidingPanel construct isOpen: " + open;
    }

	// listener for the panel's animation
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);
}
