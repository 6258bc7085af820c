/*
 * Holds one sound's JSON-mapped fields plus a local id and a playback state, and can be written to
 * and read from a Parcel. The class extends java.util.Observable: setPlaybackState marks the
 * object changed and pushes it to observers, whereas assigning playbackState directly notifies no
 * one. Equality and hashing use ringtoneId alone.
 */
package com.brivirel.ringtones.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.squareup.moshi.Json;

import java.util.Observable;

public class Ringtone extends Observable implements Parcelable {

    public enum PlaybackState {
        IDLE,
        PLAYING,
        PAUSED;
    }

    @Json(name = "title")
    public String title;

    @Json(name = "category")
    public String category;

    @Json(name = "duration")
    public Integer duration;

    @Json(name = "link")
    public String link;

    public int ringtoneId;

    public PlaybackState playbackState = PlaybackState.IDLE;


    public Ringtone() {

    }

    public final void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
        // Observable.notifyObservers does nothing unless setChanged was called first, and it
        // clears the flag afterwards.
        setChanged();
        // Observers are called synchronously on the calling thread.
        notifyObservers(this);
    }

    /**
     * The extension is everything from the last dot in link, e.g. title "Bell" and link "a/b.mp3"
     * give "Bell.mp3". A link with no dot, or no link, gives just the title.
     */
    public final String getFileName() {
        String extension;
        if (link == null) {
            extension = "";
        } else {
            int dotIndex = link.lastIndexOf(".");
            extension = dotIndex == -1 ? "" : link.substring(dotIndex);
        }
        // A null title appears as the text "null" in the result.
        return title + extension;
    }

    protected Ringtone(Parcel in) {
        // Reads must follow exactly the order used in writeToParcel.
        ringtoneId = in.readInt();
        title = in.readString();
        category = in.readString();
        duration = in.readInt();
        // Undoes the -1 written for a null duration, so any negative value reads back as null.
        if (duration < 0) duration = null;
        link = in.readString();
        // valueOf throws IllegalArgumentException if the string is not a PlaybackState name.
        playbackState = PlaybackState.valueOf(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ringtoneId);
        dest.writeString(title);
        dest.writeString(category);
        // -1 stands in for null, because writeInt cannot carry a null Integer.
        dest.writeInt(duration != null ? duration : -1);
        dest.writeString(link);
        dest.writeString(playbackState.name());
    }

    public static final Parcelable.Creator<Ringtone> CREATOR = new Parcelable.Creator<Ringtone>() {
        @Override
        public Ringtone createFromParcel(Parcel in) {
            return new Ringtone(in);
        }

        @Override
        public Ringtone[] newArray(int size) {
            return new Ringtone[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Ringtone r = (Ringtone) obj;

        // Two objects with the same id are equal even when title, link or playbackState differ,
        // and hashCode returns that id so hash-based collections agree with equals.
        return ringtoneId == r.ringtoneId;
    }

    @Override
    public int hashCode() {
        return ringtoneId;
    }
}
