/*
 * Parcelable creator for the progress view's Progress type, whose newArray allocates a properly
 * typed Progress array of the requested length.
 */
package com.brivirel.ringtones.view.progress;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds HorizontalProgressView.Progress from a parcel through its Parcel constructor.
 */
final class ProgressCreator
    implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel in)
  {
    return new HorizontalProgressView.Progress(in);
  }

  @Override
  public final Object[] newArray(int size)
  {
    return new HorizontalProgressView.Progress[size];
  }
}
