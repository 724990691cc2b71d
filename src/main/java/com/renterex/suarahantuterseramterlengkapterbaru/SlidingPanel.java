/*
 * A LinearLayout that plays a fade animation whose duration comes from a layout attribute, and
 * that carries a nested saved-state type holding one int.
 */
package com.renterex.suarahantuterseramterlengkapterbaru;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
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

        // 300 is used when the layout omits the duration.
        duration = attributes.getInt(R.styleable.SlidingPanel_duration, 300);
        // Recycling returns the TypedArray for reuse, so it must not be read after this.
        attributes.recycle();

        animation = AnimationUtils.loadAnimation(context, R.anim.fade);
        animation.setDuration(duration);
        // Field initializers run before this constructor body, so animationListener is already set
        // here although it is declared below.
        animation.setAnimationListener(animationListener);
    }

	// listener for the panel's animation
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

    static class SavedState extends View.BaseSavedState {

        /**
         * The framework uses this to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

        int value;

        SavedState(Parcel parcel) {
            super(parcel);
            // Reads must follow the order used by writeToParcel: parent state first, then this
            // int.
            value = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(value);
        }
    }
}
