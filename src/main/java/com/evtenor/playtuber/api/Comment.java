/*
 * Immutable holder of one comment: the author's name, the comment text and the author's picture
 * address. VideoFetcher.comments builds one from each comment thread it reads.
 */
package com.evtenor.playtuber.api;

public class Comment {

    private String name;
    private String text;
    private String thumbnailUrl;

    public Comment(String name, String text, String thumbnailUrl) {
        this.name = name;
        this.text = text;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }
}
