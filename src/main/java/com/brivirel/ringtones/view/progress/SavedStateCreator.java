package com.brivirel.ringtones.view.progress;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds HorizontalProgressView.SavedState from a parcel; newArray returns an array of nulls.
 */
final class SavedStateCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel paramParcel)
    {
      return new HorizontalProgressView.SavedState(paramParcel);
    }

    @Override
    public final Object[] newArray(int paramInt)
    {
      return new HorizontalProgressView.SavedState[paramInt];
    }
}
