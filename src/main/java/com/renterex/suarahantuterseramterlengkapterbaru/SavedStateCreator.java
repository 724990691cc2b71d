package com.renterex.suarahantuterseramterlengkapterbaru;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind SlidingPanel.SavedState.CREATOR.
 */
class SavedStateCreator implements Parcelable.Creator<SlidingPanel.SavedState> {

    @Override
    public SlidingPanel.SavedState createFromParcel(Parcel parcel) {
        return new SlidingPanel.SavedState(parcel);
    }

    @Override
    public SlidingPanel.SavedState[] newArray(int size) {
        return new SlidingPanel.SavedState[size];
    }
}
