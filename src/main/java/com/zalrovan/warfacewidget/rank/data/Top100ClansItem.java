/*
 * Holds one clan row of a ranking list and carries it between components as a Parcelable. The
 * Creator rebuilds items through the Parcel constructor. writeToParcel and readFromParcel must
 * handle the five fields in the same order: pos, clan name, owner nickname, pos2, pos3.
 */
package com.zalrovan.warfacewidget.rank.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrovan.warfacewidget.core.ListViewItem;

public class Top100ClansItem extends ListViewItem {
	public static final String className = Top100ClansItem.class.getCanonicalName();
    public static final Parcelable.Creator<Top100ClansItem> CREATOR = new Parcelable.Creator<Top100ClansItem>() {

        @Override
        public Top100ClansItem createFromParcel(Parcel in) {
            return new Top100ClansItem(in);
        }

        @Override
        public Top100ClansItem[] newArray(int size) {
            return new Top100ClansItem[size];
        }
    };

    /**
     * These are placeholder values; the parser overwrites all five through the setters.
     */
    public Top100ClansItem() {
        super();
        this.setPos(1);
        this.setClanName("clan");
        this.setOwnerNickname("test");
        this.setPos2(90);
        this.setPos3(12);
    }

    public Top100ClansItem(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Changing this order, or adding a field here only, makes readFromParcel assign values to
        // the wrong fields.
        out.writeInt(this.pos);
        out.writeString(this.clanName);
        out.writeString(this.ownerNickname);
        out.writeInt(this.pos2);
        out.writeInt(this.pos3);
    }

    @Override
    public void readFromParcel(Parcel in) {
        this.setPos(in.readInt());
        this.setClanName(in.readString());
        this.setOwnerNickname(in.readString());
        this.setPos2(in.readInt());
        this.setPos3(in.readInt());
    }

    @Override
    public String toString() {
        // With the placeholder values this gives the canonical class name followed by = [1; clan;
        // test; 90; 12].
        return String.format("%s",
                String.format("%s = [%s; %s; %s; %s; %s]", className, getPos(), getClanName(), getOwnerNickname(), getPos2(), getPos3()));
    }

    @Override
    public String getPreviewStr() {
        // Stripping the package name leaves a leading dot, so a clan named clan gives
        // .Top100ClansItem_clan.
        return String.format("%s_%s",
                Top100ClansItem.class.getName().replace(Top100ClansItem.class.getPackage().getName(), ""), getClanName());
    }

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getPos2() {
		return pos2;
	}

	public void setPos2(int pos2) {
		this.pos2 = pos2;
	}

	public String getOwnerNickname() {
		return ownerNickname;
	}

	public void setOwnerNickname(String nickname) {
		this.ownerNickname = nickname;
	}

	public int getPos3() {
		return pos3;
	}

	public void setPos3(int pos3) {
		this.pos3 = pos3;
	}
	
	private int pos;
	private String ownerNickname;
	private int pos2;
	private String clanName;
	private int pos3;

	public String getClanName() {
		return clanName;
	}

	public void setClanName(String clanName) {
		this.clanName = clanName;
	}
}
