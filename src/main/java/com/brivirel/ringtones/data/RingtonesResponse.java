/*
 * Top-level JSON response that maps category keys to RingtoneCategory and sound keys to Ringtone.
 * It is parcelled as two maps, written and read back in the same order.
 */
package com.brivirel.ringtones.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.util.Map;

public class RingtonesResponse implements Parcelable {

    @Json(name = "categories")
    public Map<String, RingtoneCategory> categories;

    @Json(name = "sounds")
    public Map<String, Ringtone> sounds;


    public RingtonesResponse() {

    }

    protected RingtonesResponse(Parcel in) {
        // The read order must match the writeMap order, categories first and then sounds. The
        // class loaders let the Parcel rebuild the map values as their own types. The maps read
        // back are always HashMaps, whatever map type was written.
        categories = in.readHashMap(RingtoneCategory.class.getClassLoader());
        sounds = in.readHashMap(Ringtone.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(categories);
        dest.writeMap(sounds);
    }

    public static final Parcelable.Creator<RingtonesResponse> CREATOR = new Parcelable.Creator<RingtonesResponse>() {
        @Override
        public RingtonesResponse createFromParcel(Parcel in) {
            return new RingtonesResponse(in);
        }

        @Override
        public RingtonesResponse[] newArray(int size) {
            return new RingtonesResponse[size];
        }
    };
}
