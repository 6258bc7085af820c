/*
 * Parcelable creator that rebuilds a CampainImageHolder through its Parcel constructor and
 * allocates typed CampainImageHolder arrays of the requested size.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

final class CampainImageHolderCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(Parcel source) {
		return new CampainImageHolder(source);
	}
	@Override
	public final Object[] newArray(int size) {
		return new CampainImageHolder[size];
	}
}
