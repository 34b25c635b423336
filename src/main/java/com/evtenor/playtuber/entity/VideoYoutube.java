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

    private long addedTime;
    private int sortOrder;
    private int queueOrder;
    private int playlistPosition;

    private int viewCount;
    private int likeCount;
    private int commentCount;

    private String audioUrl = "";
    private String videoUrl = "";
    private String subtitleUrl = "";
    private String coverUrl = "";
    private long playbackPosition = 0;
    private long totalDuration = 0;
    private long lastUpdated = 0;
    private String note = "";

    public VideoYoutube() {
    }

    private VideoYoutube(Parcel parcel) {
        try {
            videoId = parcel.readString();
            title = parcel.readString();

            sortOrder = parcel.readInt();
            addedTime = parcel.readLong();
            playbackPosition = parcel.readLong();
            totalDuration = parcel.readLong();

            channelName = parcel.readString();
            thumbnailUrl = parcel.readString();
            description = parcel.readString();

            queueOrder = parcel.readInt();
            playlistPosition = parcel.readInt();

            viewCount = parcel.readInt();
            likeCount = parcel.readInt();
            commentCount = parcel.readInt();
            tags = parcel.readString();
        } catch (Exception e) {
            Log.e("Video()", "DEV.PK------------>" + e.getMessage());
        }
    }

    public void copyFrom(VideoYoutube videoYoutube) {

        this.videoId = videoYoutube.getVideoId();
        this.title = videoYoutube.getTitle();

        this.sortOrder = videoYoutube.getSortOrder();
        this.addedTime = videoYoutube.getAddedTime();

        this.channelName = videoYoutube.getChannelName();
        this.thumbnailUrl = videoYoutube.getThumbnailUrl();
        this.description = videoYoutube.getDescription();

        this.queueOrder = videoYoutube.getQueueOrder();
        this.playlistPosition = videoYoutube.getPlaylistPosition();

        this.viewCount = videoYoutube.getViewCount();
        this.likeCount = videoYoutube.getLikeCount();
        this.commentCount = videoYoutube.getCommentCount();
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

    public long getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(long addedTime) {
        this.addedTime = addedTime;
    }

    public int getQueueOrder() {
        return queueOrder;
    }

    public void setQueueOrder(int queueOrder) {
        this.queueOrder = queueOrder;
    }

    public int getPlaylistPosition() {
        return playlistPosition;
    }

    public void setPlaylistPosition(int playlistPosition) {
        this.playlistPosition = playlistPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(this.videoId);
            dest.writeString(this.title);

            dest.writeInt(this.sortOrder);
            dest.writeLong(this.addedTime);
            dest.writeLong(this.playbackPosition);
            dest.writeLong(this.totalDuration);

            dest.writeString(this.channelName);
            dest.writeString(this.thumbnailUrl);
            dest.writeString(this.description);

            dest.writeInt(this.queueOrder);
            dest.writeInt(this.playlistPosition);

            dest.writeInt(this.viewCount);
            dest.writeInt(this.likeCount);
            dest.writeInt(this.commentCount);
            dest.writeString(this.tags);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("writeToParcel()", "DEV.PK------------>" + e.getMessage());
        }
    }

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


    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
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

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public long getPlaybackPosition() {
        return playbackPosition;
    }

    public void setPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }
}
