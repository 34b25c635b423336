package com.evtenor.playtuber.entity;

import java.io.Serializable;

// Serializable, so that a fragment showing the playlist keeps it in its saved state
public class Playlist implements Serializable {

    private int playlistId;
    private String name;
    private int videoCount;

    public Playlist() {
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }
}
