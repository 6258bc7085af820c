/*
 * Parcelable creator that rebuilds a CampainHolder through its Parcel constructor and allocates
 * typed CampainHolder arrays of the requested size.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

final class CampainHolderCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new CampainHolder(source);
	}

	@Override
	public final Object[] newArray(int size) {
		return new CampainHolder[size];
	}
}
