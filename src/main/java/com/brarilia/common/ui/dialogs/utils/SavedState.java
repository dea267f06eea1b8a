/*
 * The superclass state is written first and the rating after it, and the private Parcel
 * constructor reads them back in that same order. Android looks up the static CREATOR field to
 * rebuild the object from a parcel.
 */
package com.brarilia.common.ui.dialogs.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved view state of a rating bar: its rating.
 */
public class SavedState extends View.BaseSavedState {
    public float rating;

    public SavedState(Parcelable superState) {
        super(superState);
    }

    private SavedState(Parcel in) {
        super(in);
        // This must read in exactly the order writeToParcel writes, or the float would be taken
        // from the wrong bytes.
        rating = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeFloat(rating);
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
}
