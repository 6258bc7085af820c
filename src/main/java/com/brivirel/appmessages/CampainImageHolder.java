/*
 * Carries one image's orientation, MIME type and URL inside a CampainMessage parcel; the three
 * strings are read back in the order they are written, and any of them may be null.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

public final class CampainImageHolder implements Parcelable {
	public static final Parcelable.Creator CREATOR = new CampainImageHolderCreator();

	String orientation;
	String mimeType;
	String imageUrl;

	CampainImageHolder() {
	}

	CampainImageHolder(Parcel source) {
		orientation = source.readString();
		mimeType = source.readString();
		imageUrl = source.readString();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orientation);
		dest.writeString(mimeType);
		dest.writeString(imageUrl);
	}
}
