/*
 * Holds one campaign's scheduling rules, display settings and messages, and flattens them into a
 * Parcel so the campaign can travel in an Intent to AppMessagesActivity. The Parcel constructor
 * must read the fields in exactly the order writeToParcel writes them. Enums are stored by
 * ordinal, so reordering the constants of CampainFrequency, CampainType, DialogStyle or
 * DialogLayout changes how a parcel is read back.
 */
package com.brivirel.appmessages;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class CampainHolder implements Parcelable {
	public static final Parcelable.Creator CREATOR = new CampainHolderCreator();

	int id;
	int days;
	int runs;
	/**
	 * Start and end are seconds, as the tests build them from currentTimeMillis / 1000.
	 */
	long dateStart;
	long dateEnd;
	String promotionAppSdkKey;
	CampainFrequency visibility;
	int everyRuns;
	int eventNum;
	CampainType campaignType;
	String packageName;
	DialogStyle mode;
	DialogLayout sort;
	int defaultStarsCount;
	int orientationPortrait;
	int orientationLandscape;
	int matchRunsExactly;
	int eachUpdate;
	/**
	 * Starts empty so readTypedList can append to it.
	 */
	ArrayList<CampainMessage> messages = new ArrayList<CampainMessage>();

	CampainHolder() {
	}

	CampainHolder(Parcel source) {
		id = source.readInt();
		days = source.readInt();
		runs = source.readInt();
		dateStart = source.readLong();
		dateEnd = source.readLong();
		promotionAppSdkKey = source.readString();
		// An ordinal outside the enum's range throws ArrayIndexOutOfBoundsException.
		visibility = CampainFrequency.values()[source.readInt()];
		everyRuns = source.readInt();
		eventNum = source.readInt();
		campaignType = CampainType.values()[source.readInt()];
		packageName = source.readString();
		mode = DialogStyle.values()[source.readInt()];
		sort = DialogLayout.values()[source.readInt()];
		defaultStarsCount = source.readInt();
		orientationPortrait = source.readInt();
		orientationLandscape = source.readInt();
		matchRunsExactly = source.readInt();
		eachUpdate = source.readInt();
		source.readTypedList(messages, CampainMessage.CREATOR);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(days);
		dest.writeInt(runs);
		dest.writeLong(dateStart);
		dest.writeLong(dateEnd);
		dest.writeString(promotionAppSdkKey);
		// ordinal() throws NullPointerException on an unset enum, so visibility, campaignType,
		// mode and sort must all be set before parceling, as the tests' builders do.
		dest.writeInt(visibility.ordinal());
		dest.writeInt(everyRuns);
		dest.writeInt(eventNum);
		dest.writeInt(campaignType.ordinal());
		dest.writeString(packageName);
		dest.writeInt(mode.ordinal());
		dest.writeInt(sort.ordinal());
		dest.writeInt(defaultStarsCount);
		dest.writeInt(orientationPortrait);
		dest.writeInt(orientationLandscape);
		dest.writeInt(matchRunsExactly);
		dest.writeInt(eachUpdate);
		dest.writeTypedList(messages);
	}
}
