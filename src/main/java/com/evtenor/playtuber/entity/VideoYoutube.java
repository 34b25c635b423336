/*
 * Holds one video's metadata together with local list state: favorite order, history position,
 * cache status and playlist index. It travels between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor must read and write the same fields in the same
 * order. Only part of the fields cross a parcel; the rest come back with their declared defaults.
 * copyFrom also copies only a subset, and the repositories use the order and position fields as
 * stored flags.
 */
package com.evtenor.playtuber.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class VideoYoutube implements Parcelable {

    private String videoId;
    private String title;
    private String channelName;
    private String description;
    private String thumbnailUrl;
    private String tags;

    private long viewCount;
    private int duration;
    private int favoriteOrder;
    private int historyPosition;

    /**
     * The fields from here on hold local state rather than video metadata. VideoRepository treats
     * 0 in favoriteOrder and historyPosition as "not in the list".
     */
    private int cacheStatus;
    private int likePercent;
    private int playlistIndex;

    /**
     * These fields default to empty strings or 0 instead of null. They are never written to a
     * parcel, so an unparcelled copy always holds these defaults.
     */
    private String categoryId = "";
    private String publishedAt = "";
    private String channelTitle = "";
    private String channelThumbnailUrl = "";
    private long likeCount = 0;
    private long dislikeCount = 0;
    private long subscriberCount = 0;
    private String note = "";

    public VideoYoutube() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: two strings, an int, three
     * longs, three strings, five ints and one string. A read that is out of step would shift every
     * later field.
     */
    private VideoYoutube(Parcel parcel) {
        try {
            videoId = parcel.readString();
            title = parcel.readString();

            duration = parcel.readInt();
            viewCount = parcel.readLong();
            likeCount = parcel.readLong();
            dislikeCount = parcel.readLong();

            channelName = parcel.readString();
            thumbnailUrl = parcel.readString();
            description = parcel.readString();

            favoriteOrder = parcel.readInt();
            historyPosition = parcel.readInt();

            cacheStatus = parcel.readInt();
            likePercent = parcel.readInt();
            playlistIndex = parcel.readInt();
            tags = parcel.readString();
        } catch (Exception e) {
            Log.e("Video()", "DEV.PK------------>" + e.getMessage());
        }
    }

    /**
     * Overwrites this object's id, title, duration, view count, channel name, thumbnail,
     * description, the four local-state ints and tags from the given video. The like and dislike
     * counts, categoryId, publishedAt, channelTitle, channelThumbnailUrl, subscriberCount and note
     * keep this object's own values. A null argument throws.
     */
    public void copyFrom(VideoYoutube videoYoutube) {

        this.videoId = videoYoutube.getVideoId();
        this.title = videoYoutube.getTitle();

        this.duration = videoYoutube.getDuration();
        this.viewCount = videoYoutube.getViewCount();

        this.channelName = videoYoutube.getChannelName();
        this.thumbnailUrl = videoYoutube.getThumbnailUrl();
        this.description = videoYoutube.getDescription();

        this.favoriteOrder = videoYoutube.getFavoriteOrder();
        this.historyPosition = videoYoutube.getHistoryPosition();

        this.cacheStatus = videoYoutube.getCacheStatus();
        this.likePercent = videoYoutube.getLikePercent();
        this.playlistIndex = videoYoutube.getPlaylistIndex();
        this.tags = videoYoutube.getTags();
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getViewCount() {
        return viewCount;
    }

    public void setViewCount(long viewCount) {
        this.viewCount = viewCount;
    }

    public int getFavoriteOrder() {
        return favoriteOrder;
    }

    public void setFavoriteOrder(int favoriteOrder) {
        this.favoriteOrder = favoriteOrder;
    }

    public int getHistoryPosition() {
        return historyPosition;
    }

    public void setHistoryPosition(int historyPosition) {
        this.historyPosition = historyPosition;
    }

    /**
     * Returns 0 because the parcel carries only strings and numbers, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any new field must be added here and in the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(this.videoId);
            dest.writeString(this.title);

            dest.writeInt(this.duration);
            dest.writeLong(this.viewCount);
            dest.writeLong(this.likeCount);
            dest.writeLong(this.dislikeCount);

            dest.writeString(this.channelName);
            dest.writeString(this.thumbnailUrl);
            dest.writeString(this.description);

            dest.writeInt(this.favoriteOrder);
            dest.writeInt(this.historyPosition);

            dest.writeInt(this.cacheStatus);
            dest.writeInt(this.likePercent);
            dest.writeInt(this.playlistIndex);
            dest.writeString(this.tags);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("writeToParcel()", "DEV.PK------------>" + e.getMessage());
        }
    }

    /**
     * The Parcelable contract requires this static CREATOR; Android uses it to rebuild instances
     * and arrays from a parcel.
     */
    public static final Creator<VideoYoutube> CREATOR = new Creator<VideoYoutube>() {
        @Override
        public VideoYoutube createFromParcel(Parcel in) {
            return new VideoYoutube(in);
        }

        @Override
        public VideoYoutube[] newArray(int size) {
            return new VideoYoutube[size];
        }
    };


    public int getCacheStatus() {
        return cacheStatus;
    }

    public void setCacheStatus(int cacheStatus) {
        this.cacheStatus = cacheStatus;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getLikePercent() {
        return likePercent;
    }

    public void setLikePercent(int likePercent) {
        this.likePercent = likePercent;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getPlaylistIndex() {
        return playlistIndex;
    }

    public void setPlaylistIndex(int playlistIndex) {
        this.playlistIndex = playlistIndex;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public long getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(long dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    public String getChannelThumbnailUrl() {
        return channelThumbnailUrl;
    }

    public void setChannelThumbnailUrl(String channelThumbnailUrl) {
        this.channelThumbnailUrl = channelThumbnailUrl;
    }

    public long getSubscriberCount() {
        return subscriberCount;
    }

    public void setSubscriberCount(long subscriberCount) {
        this.subscriberCount = subscriberCount;
    }
}
