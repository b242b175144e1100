/*
 * A news entry that is passed between components as a Parcelable list item. writeToParcel and
 * readFromParcel use one field order: id, title, desc, imgSrc, pubdate, link, then read as an int.
 * Both methods must change together. CREATOR rebuilds instances through the Parcel constructor.
 */
package com.zalrovan.warfacewidget.news.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrovan.warfacewidget.core.ListViewItem;

public class NewsItem extends ListViewItem {
    public static final String className = NewsItem.class.getCanonicalName();
    /**
     * Parcelable needs this static creator to unparcel NewsItem objects and to allocate typed
     * arrays of them.
     */
    public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>() {

        @Override
        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };

    private int id;
    private String title;
    private String desc;
    private String imgSrc;
    private long pubdate;
    private String link;
    private boolean read;

    public NewsItem() {
        super();
    }

    public NewsItem(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.id);
        out.writeString(this.title);
        out.writeString(this.desc);
        out.writeString(this.imgSrc);
        out.writeLong(this.pubdate);
        out.writeString(this.link);
        // read is written as 1 or 0, which fits setRead(int), where only 1 becomes true.
        out.writeInt(this.read ? 1 : 0);
    }

    @Override
    public void readFromParcel(Parcel in) {
        this.setId(in.readInt());
        this.setTitle(in.readString());
        this.setDesc(in.readString());
        this.setImgSrc(in.readString());
        this.setPubdate(in.readLong());
        this.setLink(in.readString());
        // Uses the int overload, so any value other than 1 reads back as false.
        this.setRead(in.readInt());
    }

    @Override
    public String toString() {
        // desc and imgSrc are left out of this text.
        return String.format("%s = [%s; %s; %s; %s; %s]", className, getId(), getTitle(), getPubdate(), getLink(), isRead());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgSrc() {
        return imgSrc;
    }

    public void setImgSrc(String imgSrc) {
        this.imgSrc = imgSrc;
    }

    public long getPubdate() {
        return pubdate;
    }

    public void setPubdate(long pubdate) {
        this.pubdate = pubdate;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    // the read column of the database holds 0 or 1
    public void setRead(int read) {
        this.read = read == 1;
    }
}
