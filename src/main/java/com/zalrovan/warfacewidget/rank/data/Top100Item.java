/*
 * Holds one row of a ranking list: position, nickname, progress, a class code, clan name and an
 * image source. It moves between components as a Parcelable: CREATOR and the Parcel constructor
 * rebuild it, and writeToParcel and readFromParcel must handle the fields in the same order. The
 * class codes are shared with ClassHelper, and convertClassToString turns them into localized
 * names.
 */
package com.zalrovan.warfacewidget.rank.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.ListViewItem;

public class Top100Item extends ListViewItem {
	public static final String className = Top100Item.class.getCanonicalName();
    /**
     * Android uses this to rebuild items from a Parcel, through the Parcel constructor.
     */
    public static final Parcelable.Creator<Top100Item> CREATOR = new Parcelable.Creator<Top100Item>() {

        @Override
        public Top100Item createFromParcel(Parcel in) {
            return new Top100Item(in);
        }

        @Override
        public Top100Item[] newArray(int size) {
            return new Top100Item[size];
        }
    };

    /**
     * Fills fixed sample values, for example position 1 and class code 1, which is the assault
     * code.
     */
    public Top100Item() {
        super();
        this.setPos(1);
        this.setNickname("test");
        this.setProgress(90);
        this.setClasstime(1);
        this.setImgSrc("imgSrc test");
        this.setClanname("clan");
    }

    /**
     * Passes the parcel to ListViewItem; no fields are read here directly.
     */
    public Top100Item(Parcel in) {
        super(in);
    }

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String m_imgSrc) {
		this.imgSrc = m_imgSrc;
	}

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order is pos, nickname, progress, classtime, clanname, imgSrc; readFromParcel must read
        // back in exactly this order, or values land in the wrong fields.
        out.writeInt(this.pos);
        out.writeString(this.nickname);
        out.writeInt(this.progress);
        out.writeInt(this.classtime);
        out.writeString(this.clanname);
        out.writeString(this.imgSrc);
    }
    
    @Override
    public void readFromParcel(Parcel in) {
        // Mirrors the write order in writeToParcel.
        this.setPos(in.readInt());
        this.setNickname(in.readString());
        this.setProgress(in.readInt());
        this.setClasstime(in.readInt());
        this.setClanname(in.readString());
        this.setImgSrc(in.readString());
    }

    @Override
    public String toString() {
        // The image source is left out; the outer format only wraps the inner string.
        return String.format("%s",
                String.format("%s = [%s; %s; %s; %s; %s]", className, getPos(), getNickname(), getProgress(), getClasstime(), getClanname()));
    }
    
    public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getClasstime() {
		return classtime;
	}

	public void setClasstime(int classtime) {
		this.classtime = classtime;
	}
	
	private int pos;
	private String nickname;
	private int progress;
	private int classtime;
	private String clanname;
    private String imgSrc;
    
	/**
	 * Compared by exact value in ClassHelper and convertClassToString; any other value takes their
	 * fallback.
	 */
	public final static int ASSAULT_CLASS_TYPE = 1;
	public final static int MEDIC_CLASS_TYPE = 2;
	public final static int ENGINEER_CLASS_TYPE = 3;
	public final static int SNIPER_CLASS_TYPE = 4;
	
	public static String convertClassToString(int typeClass){
		// Needs AppManager's context to resolve string resources; for example, 3 gives the
		// engineer_class string, and any unknown code returns the literal "unknown", which is not
		// localized.
		return (typeClass == ASSAULT_CLASS_TYPE ? AppManager.getContext().getString(R.string.assault_class) : 
			(typeClass == ENGINEER_CLASS_TYPE ? AppManager.getContext().getString(R.string.engineer_class) : 
				(typeClass == MEDIC_CLASS_TYPE ? AppManager.getContext().getString(R.string.medic_class) : 
					(typeClass == SNIPER_CLASS_TYPE ? AppManager.getContext().getString(R.string.sniper_class) : "unknown"))));	
	}

    @Override
    public String getPreviewStr() {
        // getName gives the full qualified name, and removing the package name leaves
        // ".Top100Item", so nickname "test" yields ".Top100Item_test".
        return String.format("%s_%s",
                Top100Item.class.getName().replace(Top100Item.class.getPackage().getName(), ""), getNickname());
    }

    public String getClanname() {
		return clanname;
	}

	public void setClanname(String clanname) {
		this.clanname = clanname;
	}

}
