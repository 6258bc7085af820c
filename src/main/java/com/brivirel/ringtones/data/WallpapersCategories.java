/*
 * Holds the lists of wallpaper ids for each category, filled from JSON keys such as "sci-fi" and
 * "3d", and can be parcelled. getIdsForCategory turns a Category constant into its list. The
 * Parcel constructor rebuilds all twelve lists in the same fixed order that writeToParcel writes
 * them.
 */
package com.brivirel.ringtones.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.util.ArrayList;
import java.util.List;

public class WallpapersCategories implements Parcelable {

    /**
     * The no-argument constructor leaves these lists null, and getIdsForCategory returns null for
     * any list that was never filled.
     */
    @Json(name = "recent")
    private List<Integer> recentIds;
    @Json(name = "popular")
    private List<Integer> popularIds;
    @Json(name = "abstract")
    private List<Integer> abstractIds;
    @Json(name = "animals")
    private List<Integer> animalsIds;
    @Json(name = "cartoon")
    private List<Integer> cartoonIds;
    @Json(name = "holidays")
    private List<Integer> holidaysIds;
    @Json(name = "nature")
    private List<Integer> natureIds;
    @Json(name = "sci-fi")
    private List<Integer> sciFiIds;
    @Json(name = "sports")
    private List<Integer> sportsIds;
    @Json(name = "minimal")
    private List<Integer> minimalIds;
    @Json(name = "cities")
    private List<Integer> citiesIds;
    @Json(name = "3d")
    private List<Integer> threeDIds;


    public WallpapersCategories() {

    }

    protected WallpapersCategories(Parcel in) {
        // Parcel.readList appends into an existing list, so each list is created empty first;
        // reading into a null list would fail.
        recentIds = new ArrayList<>();
        popularIds = new ArrayList<>();
        abstractIds = new ArrayList<>();
        animalsIds = new ArrayList<>();
        cartoonIds = new ArrayList<>();
        holidaysIds = new ArrayList<>();
        natureIds = new ArrayList<>();
        sciFiIds = new ArrayList<>();
        sportsIds = new ArrayList<>();
        minimalIds = new ArrayList<>();
        citiesIds = new ArrayList<>();
        threeDIds = new ArrayList<>();

        // This order must match writeToParcel exactly. Because every list is a List<Integer>,
        // swapping two lines would silently put ids under the wrong category.
        in.readList(recentIds, Integer.class.getClassLoader());
        in.readList(popularIds, Integer.class.getClassLoader());
        in.readList(abstractIds, Integer.class.getClassLoader());
        in.readList(animalsIds, Integer.class.getClassLoader());
        in.readList(cartoonIds, Integer.class.getClassLoader());
        in.readList(holidaysIds, Integer.class.getClassLoader());
        in.readList(natureIds, Integer.class.getClassLoader());
        in.readList(sciFiIds, Integer.class.getClassLoader());
        in.readList(sportsIds, Integer.class.getClassLoader());
        in.readList(minimalIds, Integer.class.getClassLoader());
        in.readList(citiesIds, Integer.class.getClassLoader());
        in.readList(threeDIds, Integer.class.getClassLoader());
    }

    /**
     * Each of the twelve wallpaper constants maps to its own list. Every other constant, such as
     * RANDOM, DIVIDER or the ringtone entries, falls to default and gets recentIds; e.g. HOLIDAY
     * yields recentIds while HOLIDAYS yields holidaysIds. The field itself is returned, so changes
     * made by the caller show up in this object. A null category makes the enum switch throw
     * NullPointerException.
     */
    public final List<Integer> getIdsForCategory(Category category) {
        switch (category) {
            case RECENT:
                return recentIds;
            case POPULAR:
                return popularIds;
            case ABSTRACTION:
                return abstractIds;
            case ANIMALS:
                return animalsIds;
            case CARTOON:
                return cartoonIds;
            case HOLIDAYS:
                return holidaysIds;
            case NATURE:
                return natureIds;
            case SCIFI:
                return sciFiIds;
            case SPORTS:
                return sportsIds;
            case MINIMAL:
                return minimalIds;
            case CITIES:
                return citiesIds;
            case THREED:
                return threeDIds;
            default:
                return recentIds;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the lists in the order the Parcel constructor reads them.
        dest.writeList(recentIds);
        dest.writeList(popularIds);
        dest.writeList(abstractIds);
        dest.writeList(animalsIds);
        dest.writeList(cartoonIds);
        dest.writeList(holidaysIds);
        dest.writeList(natureIds);
        dest.writeList(sciFiIds);
        dest.writeList(sportsIds);
        dest.writeList(minimalIds);
        dest.writeList(citiesIds);
        dest.writeList(threeDIds);
    }

    public static final Parcelable.Creator<WallpapersCategories> CREATOR = new Parcelable.Creator<WallpapersCategories>() {
        @Override
        public WallpapersCategories createFromParcel(Parcel in) {
            return new WallpapersCategories(in);
        }

        @Override
        public WallpapersCategories[] newArray(int size) {
            return new WallpapersCategories[size];
        }
    };
}
