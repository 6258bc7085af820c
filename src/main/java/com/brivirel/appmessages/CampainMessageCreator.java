/*
 * Parcelable creator that rebuilds a CampainMessage through its Parcel constructor and allocates
 * typed CampainMessage arrays of the requested size.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

final class CampainMessageCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new CampainMessage(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new CampainMessage[size];
	}
}
