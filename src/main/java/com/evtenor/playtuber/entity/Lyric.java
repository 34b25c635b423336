/*
 * A Parcelable lyric result with read-only getters. writeToParcel and the private Parcel
 * constructor handle the six strings in the same order. The two orders must stay aligned, or the
 * fields swap places after passing through a Parcel. CREATOR is the factory the platform looks up
 * to rebuild instances. With no public constructor, new objects come only from Gson or from a
 * Parcel.
 */
package com.evtenor.playtuber.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One lyric search result. Gson fills the fields from the lyric server's JSON, whose keys are the
 * field names.
 */
public class Lyric implements Parcelable {

    private String songName;
    private String singer;
    private String album;
    private String snippet;
    private String thumbnailUrl;
    private String url;

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    private Lyric(Parcel parcel) {
        songName = parcel.readString();
        singer = parcel.readString();
        album = parcel.readString();
        snippet = parcel.readString();
        thumbnailUrl = parcel.readString();
        url = parcel.readString();
    }

    public String getSongName() {
        return songName;
    }

    public String getSinger() {
        return singer;
    }

    public String getAlbum() {
        return album;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(songName);
        dest.writeString(singer);
        dest.writeString(album);
        dest.writeString(snippet);
        dest.writeString(thumbnailUrl);
        dest.writeString(url);
    }

    /**
     * The platform requires this public static field to unparcel Lyric objects, for example out of
     * an Intent extra.
     */
    public static final Creator<Lyric> CREATOR = new Creator<Lyric>() {
        @Override
        public Lyric createFromParcel(Parcel in) {
            return new Lyric(in);
        }

        @Override
        public Lyric[] newArray(int size) {
            return new Lyric[size];
        }
    };
}
