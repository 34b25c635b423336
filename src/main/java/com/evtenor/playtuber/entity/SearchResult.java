/*
 * Carries one search hit as mutable fields that are filled one setter at a time. Strings start as
 * null and counts start as 0 until they are set. The type holds values and does no formatting or
 * validation.
 */
package com.evtenor.playtuber.entity;

public class SearchResult {

    /**
     * This is the hit's own id. The playlistId below is stored apart from it, so one result can
     * carry both.
     */
    private String id;
    private String channelName;
    private String thumbnailUrl;
    private String playlistId;
    /**
     * Duration is kept as the text it is given, whereas VideoYoutube stores duration as an int.
     */
    private String duration;
    private String author;
    private String publishedAt;
    /**
     * Both counts are primitive ints, so a count that is never set reads 0 rather than null.
     */
    private int videoCount;
    private int viewCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistId() {
        return playlistId;
    }
}
