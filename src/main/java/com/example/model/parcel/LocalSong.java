/*
 * Song record Android can pass between components as a Parcel. writeToParcel and CREATOR must
 * handle the fields in one fixed order, and clone builds a fresh copy of part of the fields.
 */
package com.example.model.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocalSong implements Parcelable {

    public int type;
    public String title;
    public String artist;
    public long duration;
    public String path;
    public long size;
    public long timestamp;
    public int position;
    public boolean selected;
    public String album;
    private String genre;
    private float rating;
    private float speed;

    /**
     * Builds a new instance field by field instead of calling super.clone, so it never throws. The
     * copy leaves position, selected, album, rating and speed at their defaults.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        LocalSong localSong = new LocalSong();
        localSong.type = this.type;
        localSong.title = this.title;
        localSong.artist = this.artist;
        localSong.duration = this.duration;
        localSong.path = this.path;
        localSong.size = this.size;
        localSong.timestamp = this.timestamp;
        localSong.genre = this.genre;
        return localSong;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes type, title, artist, duration, path, size, timestamp, speed, genre, rating, then
     * album. A parcel carries no field names, so any change here must be mirrored in
     * createFromParcel. position and selected are not written.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type);
        parcel.writeString(this.title);
        parcel.writeString(this.artist);
        parcel.writeLong(this.duration);
        parcel.writeString(this.path);
        parcel.writeLong(this.size);
        parcel.writeLong(this.timestamp);
        parcel.writeFloat(this.speed);
        parcel.writeString(this.genre);
        parcel.writeFloat(this.rating);
        parcel.writeString(this.album);
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them, so sender and receiver
     * agree on each one.
     */
    public static final Creator<LocalSong> CREATOR = new Creator<LocalSong>() {
        public final LocalSong createFromParcel(Parcel parcel) {
            LocalSong localSong = new LocalSong();
            localSong.type = parcel.readInt();
            localSong.title = parcel.readString();
            localSong.artist = parcel.readString();
            localSong.duration = parcel.readLong();
            localSong.path = parcel.readString();
            localSong.size = parcel.readLong();
            localSong.timestamp = parcel.readLong();
            localSong.speed = parcel.readFloat();
            localSong.genre = parcel.readString();
            localSong.rating = parcel.readFloat();
            localSong.album = parcel.readString();
            return localSong;
        }

        public final LocalSong[] newArray(int i) {
            return new LocalSong[i];
        }
    };
}
