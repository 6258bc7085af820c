/*
 * Moshi maps the JSON "url" field into url, and the Parcelable methods carry that single string
 * through Intents and saved state; a null url is written and read back as null.
 */
package com.brivirel.ringtones.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

/**
 * One entry of the "imagesdata" map: the address of a wallpaper image.
 */
public class ImgUrl implements Parcelable {

    @Json(name = "url")
    public String url;

    public ImgUrl() {
    }

    protected ImgUrl(Parcel in) {
        url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
    }

    /**
     * The framework calls this to rebuild instances, and newArray to size typed arrays.
     */
    public static final Parcelable.Creator<ImgUrl> CREATOR = new Parcelable.Creator<ImgUrl>() {
        @Override
        public ImgUrl createFromParcel(Parcel in) {
            return new ImgUrl(in);
        }

        @Override
        public ImgUrl[] newArray(int size) {
            return new ImgUrl[size];
        }
    };
}
