/*
 * Parcelable creator that restores the progress view's SavedState from a parcel and allocates
 * typed SavedState arrays of a requested length.
 */
package com.brivirel.ringtones.view.progress;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel in)
    {
      return new HorizontalProgressView.SavedState(in);
    }

    @Override
    public final Object[] newArray(int size)
    {
      return new HorizontalProgressView.SavedState[size];
    }
}
