/*
 * Pairs one video's String id with one local playlist's int id. VideoRepository fills it in before
 * passing it to the playlist DAO to test for membership or to insert.
 */
package com.evtenor.playtuber.entity;

public class PlaylistEntry {

    private String videoId;
    private int playlistId;

    public PlaylistEntry() {
    }


    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }
}
