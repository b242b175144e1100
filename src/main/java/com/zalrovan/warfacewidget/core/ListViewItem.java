/*
 * Abstract Parcelable base for list entries: subclasses supply parcel reading, parcel writing and
 * toString, and the Parcel constructor hands straight to readFromParcel.
 */
package com.zalrovan.warfacewidget.core;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ListViewItem implements Parcelable {
	public static final String className = ListViewItem.class
			.getCanonicalName();
	public static final Parcelable.Creator<ListViewItem> CREATOR = null;

	public ListViewItem() {

	}

	/**
	 * readFromParcel runs inside the super call, before a subclass's own field initializers. Those
	 * initializers then overwrite any value it read into a field that has one.
	 */
	public ListViewItem(Parcel in) {
		readFromParcel(in);
	}

	public abstract void readFromParcel(Parcel in);

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public abstract String toString();

	@Override
	public abstract void writeToParcel(Parcel out, int i);

	public String getPreviewStr() {
		return className;
	}

}
