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
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new HorizontalProgressView.Progress(paramParcel);
  }

  @Override
  public final Object[] newArray(int paramInt)
  {
    return new HorizontalProgressView.Progress[paramInt];
  }
}
