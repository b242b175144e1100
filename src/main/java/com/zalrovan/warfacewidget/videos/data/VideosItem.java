/*
 * Plain holder for one video entry: title, url, image source, video url, publication time and read
 * flag, each set through setters with no checks.
 */
package com.zalrovan.warfacewidget.videos.data;

public class VideosItem {
    public static final String className = VideosItem.class.getCanonicalName();

    private String title;
    private String url;
    private String imgSrc;
    private String videoUrl;
    private long pubdate;
    private boolean read;

    @Override
    public String toString() {
        // Lists every field, in declaration order.
        return String.format("%s = [%s; %s; %s; %s; %s; %s]", className, getTitle(), getUrl(), getImgSrc(), getVideoUrl(), getPubdate(), isRead());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getPubdate() {
        return pubdate;
    }

    public void setPubdate(long pubdate) {
        this.pubdate = pubdate;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    // the read column of the database holds 0 or 1
    public void setRead(int read) {
        // Any value other than 1, such as 2 or -1, is stored as unread.
        this.read = read == 1;
    }
}
