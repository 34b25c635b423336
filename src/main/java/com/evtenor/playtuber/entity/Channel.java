/*
 * Holds one channel's details as plain mutable fields. Each field is set and read through its own
 * setter and getter, and nothing is checked, derived or converted along the way.
 */
package com.evtenor.playtuber.entity;

public class Channel {

    /**
     * The playlist id is kept as text here, unlike the int id of the local Playlist entity.
     */
    private String playlistId;
    private String title;
    private String publishedAt;
    private String channelTitle;
    private String thumbnail;
    private String language;
    /**
     * This is a primitive int, so it reads 0 until setVideoCount is called.
     */
    private int videoCount;

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }
}
