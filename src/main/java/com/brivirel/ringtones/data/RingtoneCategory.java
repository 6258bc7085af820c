/*
 * Holds two Integer lists that Moshi fills from a category's "ids" and "ringtones" fields, and
 * carries them through Parcels. The Parcel constructor always allocates both lists before reading
 * into them, so an unparceled category never has null lists. The write order in writeToParcel and
 * the read order in the constructor must stay the same.
 */
package com.brivirel.ringtones.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the "categories" map, keyed by slug. ids are keys into the "sounds" map, and
 * ringtones lists the category's ringtones; a category whose ringtones are null or empty is
 * removed from the grid.
 */
public class RingtoneCategory implements Parcelable {

    @Json(name = "ids")
    public List<Integer> ids;

    @Json(name = "ringtones")
    public List<Integer> ringtones;

    public RingtoneCategory() {
    }

    /**
     * Read order must mirror writeToParcel: ids, then ringtones.
     */
    protected RingtoneCategory(Parcel in) {
        ids = new ArrayList<>();
        ringtones = new ArrayList<>();
        // readList appends into the given list and uses Integer's class loader for the elements.
        in.readList(ids, Integer.class.getClassLoader());
        in.readList(ringtones, Integer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList tags each element with its type, which is how readList can rebuild the
        // Integers.
        dest.writeList(ids);
        dest.writeList(ringtones);
    }

    public static final Parcelable.Creator<RingtoneCategory> CREATOR = new Parcelable.Creator<RingtoneCategory>() {
        @Override
        public RingtoneCategory createFromParcel(Parcel in) {
            return new RingtoneCategory(in);
        }

        @Override
        public RingtoneCategory[] newArray(int size) {
            return new RingtoneCategory[size];
        }
    };
}
