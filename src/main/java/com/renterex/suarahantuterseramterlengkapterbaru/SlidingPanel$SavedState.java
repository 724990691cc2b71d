package com.renterex.suarahantuterseramterlengkapterbaru;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {

    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
    
    int value;

    private SlidingPanel$SavedState(Parcel parcel) {
        super(parcel);
        // Must read in the same order writeToParcel writes: superclass state first, then value.
        value = parcel.readInt();
    }

    // Accessor constructor for the creator.
    SlidingPanel$SavedState(Parcel parcel, byte unused) {
        this(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeInt(value);
    }
}
