/*
 * Holds one player's ladder entry (rank, name, overall, monthly and clan ratings, server and id)
 * and carries it across Android Parcels. writeToParcel and readFromParcel must read and write the
 * fields in the same order.
 */
package com.zalrovan.warfacewidget.rank.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrovan.warfacewidget.core.ListViewItem;

public class TopUsersItem extends ListViewItem {

    /**
     * Parcelable factory that rebuilds items through the Parcel constructor; newArray only
     * allocates an array whose slots are all null.
     */
    public static final Parcelable.Creator<TopUsersItem> CREATOR = new Parcelable.Creator<TopUsersItem>() {
        @Override
        public TopUsersItem createFromParcel(Parcel in) {
            return new TopUsersItem(in);
        }

        @Override
        public TopUsersItem[] newArray(int size) {
            return new TopUsersItem[size];
        }
    };
    public static final String className = TopUsersItem.class.getCanonicalName();
    private int rank;
    private String name;
    private int userRating;
    private int monthRating;
    private int topClansRating;
    private int server;
    private int id;

    /**
     * Every number defaults to -1 and the name to "user", so an item that was never filled from
     * data stands out as a placeholder.
     */
    public TopUsersItem() {
        this.setRank(-1);
        this.setName("user");
        this.setUserRating(-1);
        this.setMonthRating(-1);
        this.setClansRating(-1);
        this.setServer(-1);
        this.setId(-1);
    }

    public TopUsersItem(Parcel in) {
        super(in);
    }

    @Override
    public String getPreviewStr() {
        // Stripping the package name from the fully qualified name keeps the leading dot, so an
        // item with the default name yields ".TopUsersItem_user".
        return String.format("%s_%s", TopUsersItem.class.getName().replace(TopUsersItem.class.getPackage().getName(), ""), this.getName());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A Parcel has no field tags, so this order must match readFromParcel exactly; swapping
        // any two writes shifts every value read after them.
        out.writeInt(this.rank);
        out.writeString(this.name);
        out.writeInt(this.userRating);
        out.writeInt(this.monthRating);
        out.writeInt(this.topClansRating);
        out.writeInt(this.server);
        out.writeInt(this.id);
    }

    @Override
    public void readFromParcel(Parcel in) {
        this.setRank(in.readInt());
        this.setName(in.readString());
        this.setUserRating(in.readInt());
        this.setMonthRating(in.readInt());
        this.setClansRating(in.readInt());
        this.setServer(in.readInt());
        this.setId(in.readInt());
    }

    @Override
    public String toString() {
        // Prints id first, then rank, name, user, month and clan ratings, then server, which is
        // not the parcel order.
        return String.format("%s = [%s; %s; %s; %s; %s; %s; %s]", className, getId(), getRank(), getName(), getUserRating(), getMonthRating(), getClansRating(), getServer());
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getUserRating() {
        return this.userRating;
    }

    public void setUserRating(int ratingUser) {
        this.userRating = ratingUser;
    }

    public String getName() {
        return this.name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public int getMonthRating() {
        return this.monthRating;
    }

    public void setMonthRating(final int monthRating) {
        this.monthRating = monthRating;
    }

    /**
     * This accessor pair is named ClansRating but reads and writes the topClansRating field.
     */
    public int getClansRating() {
        return this.topClansRating;
    }

    public void setClansRating(final int clansRating) {
        this.topClansRating = clansRating;
    }

    public int getServer() {
        return server;
    }

    public void setServer(final int server) {
        this.server = server;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
