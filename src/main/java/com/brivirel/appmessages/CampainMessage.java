/*
 * Holds the title, text, button labels, target URL and optional images of one campaign message,
 * parceled so AppMessagesActivity can receive it. The Parcel constructor mirrors writeToParcel
 * field for field, and the booleans travel as ints: 1 for true, 0 for false.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

public final class CampainMessage implements Parcelable {
	public static final Parcelable.Creator CREATOR = new CampainMessageCreator();

	int id;
	String title;
	String text;
	String closeButtonLabel;
	String actionButtonLabel;
	String languageCode;
	String rightButtonUrl;
	CampainImageHolder portraitImage;
	CampainImageHolder landscapeImage;
	/**
	 * isImage selects the image layout, and isPortrait then chooses portraitImage over
	 * landscapeImage.
	 */
	boolean isImage;
	boolean isPortrait;

	CampainMessage() {
	}

	CampainMessage(Parcel source) {
		id = source.readInt();
		title = source.readString();
		text = source.readString();
		closeButtonLabel = source.readString();
		actionButtonLabel = source.readString();
		languageCode = source.readString();
		rightButtonUrl = source.readString();
		// readParcelable gives null back when null was written, so a text-only message can leave
		// both images unset.
		portraitImage = source.readParcelable(CampainImageHolder.class.getClassLoader());
		landscapeImage = source.readParcelable(CampainImageHolder.class.getClassLoader());
		isImage = source.readInt() != 0;
		isPortrait = source.readInt() != 0;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(text);
		dest.writeString(closeButtonLabel);
		dest.writeString(actionButtonLabel);
		dest.writeString(languageCode);
		dest.writeString(rightButtonUrl);
		dest.writeParcelable(portraitImage, flags);
		dest.writeParcelable(landscapeImage, flags);
		dest.writeInt(isImage ? 1 : 0);
		dest.writeInt(isPortrait ? 1 : 0);
	}
}
