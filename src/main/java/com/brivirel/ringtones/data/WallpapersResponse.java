/*
 * Holds a parsed wallpapers reply, read by Moshi through the @Json keys, and passes it between
 * Android components as a Parcelable. Its state is the categories object and a map from image id
 * strings to image URL entries, which getImageUrl reads. Writing and reading the parcel must use
 * the same field order: categories first, then the map.
 */
package com.brivirel.ringtones.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.util.Map;

public class WallpapersResponse implements Parcelable {

    @Json(name = "categories")
    public WallpapersCategories categories;

    @Json(name = "imagesdata")
    private Map<String, ImgUrl> imagesData;

    public WallpapersResponse() {
    }

    /**
     * Ids are keyed as decimal strings, so id 42 looks up "42". A missing map or entry gives null
     * rather than throwing.
     */
    public final String getImageUrl(int imageId) {
        if (imagesData != null && imagesData.get(String.valueOf(imageId)) != null) {
            return imagesData.get(String.valueOf(imageId)).url;
        } else {
            return null;
        }
    }

    /**
     * Fields are read in the order writeToParcel wrote them; swapping the two reads would misparse
     * the parcel.
     */
    protected WallpapersResponse(Parcel in) {
        this.categories = in.readParcelable(WallpapersCategories.class.getClassLoader());
        this.imagesData = in.readHashMap(ImgUrl.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.categories, flags);
        dest.writeMap(this.imagesData);
    }

    public static final Parcelable.Creator<WallpapersResponse> CREATOR = new Parcelable.Creator<WallpapersResponse>() {
        public final WallpapersResponse createFromParcel(Parcel source) {
            return new WallpapersResponse(source);
        }

        public final WallpapersResponse[] newArray(int size) {
            return new WallpapersResponse[size];
        }
    };
}
