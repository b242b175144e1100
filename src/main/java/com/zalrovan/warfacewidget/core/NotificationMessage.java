/*
 * Holds the content of one custom notification and turns it into an android.app.Notification built
 * from RemoteViews. The same layout is filled twice, once with the short text for the collapsed
 * view and once with the long text for the expanded view. On API 15 and lower, the large image is
 * hidden and no expanded view is attached. The object can also be written to and read from a
 * Parcel. Both directions use one fixed field order.
 */
package com.zalrovan.warfacewidget.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.RemoteViews;

import com.zalrovan.warfacewidget.AppManager;
import com.zalrovan.warfacewidget.R;
import com.zalrovan.warfacewidget.core.utils.TimeDateUtils;
import com.zalrovan.warfacewidget.core.utils.ViewUtils;

import java.util.Date;
import java.util.Locale;

public class NotificationMessage extends ListViewItem
{
    public static String className = NotificationMessage.class.getCanonicalName();

    private Bitmap image;
    private Bitmap smallIcon;
    private String title;
    private String tickerTitle;
    private String smallContentText;
    private String bigContentText;
    private Date date;
    private int firstUnreadedItemIndex;
    private int number;
    private int id;
    private int defaults;
    private PendingIntent intent;

    /**
     * Fills every field with placeholder values and launcher-icon bitmaps scaled to 100 and 20. If
     * any step throws, the error is only logged, and the fields after that step keep their Java
     * defaults.
     */
    public NotificationMessage() {
        try {
            setNumber(1);
            setTitle("title");
            setDate(new Date());
            setSmallContentText("smallContentText");
            setBigContentText("bigContentText");
            setImage(ViewUtils.scaleImage(R.drawable.ic_launcher, 100));
            setFirstUnreadedItemIndex(0);
            setId(0);
            setDefaults(0);
            setIntent(null);
            setTickerTitle("tickerTitle");
            setSmallIcon(ViewUtils.scaleImage(R.drawable.ic_launcher, 20));
        } catch (Exception e) {
            LogManager.LogEA(className, "error", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    public static final Parcelable.Creator<NotificationMessage> CREATOR =
            new Parcelable.Creator<NotificationMessage>() {
                @Override
                public NotificationMessage createFromParcel(Parcel in) {
                    return new NotificationMessage(in);
                }

                @Override
                public NotificationMessage[] newArray(int size) {
                    return new NotificationMessage[size];
                }
            };

    /**
     * Hands the parcel to the ListViewItem constructor. This class has no reading code here, and
     * the order of its own fields is defined by readFromParcel.
     */
    public NotificationMessage(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of writes must match readFromParcel exactly, since a Parcel has no field names.
     * Bitmaps, PendingIntent and Date go through writeValue, which also records each value's type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.getBigContentText());
        dest.writeString(this.getSmallContentText());
        dest.writeString(this.getTitle());
        dest.writeString(this.getTickerTitle());
        dest.writeInt(this.getNumber());
        dest.writeValue(this.getImage());
        dest.writeValue(this.getSmallIcon());
        dest.writeValue(this.getDate());
        dest.writeInt(this.getFirstUnreadedItemIndex());
        dest.writeInt(this.getId());
        dest.writeInt(this.getDefaults());
        dest.writeValue(this.getIntent());
    }

    /**
     * Reads in the same order as writeToParcel. Each readValue returns the object type that
     * writeValue recorded, and the cast restores the field type.
     */
    @Override
    public void readFromParcel(Parcel in) {
        this.setBigContentText(in.readString());
        this.setSmallContentText(in.readString());
        this.setTitle(in.readString());
        this.setTickerTitle(in.readString());
        this.setNumber(in.readInt());
        this.setImage((Bitmap) in.readValue(Bitmap.class.getClassLoader()));
        this.setSmallIcon((Bitmap) in.readValue(Bitmap.class.getClassLoader()));
        this.setDate((Date) in.readValue(Date.class.getClassLoader()));
        this.setFirstUnreadedItemIndex(in.readInt());
        this.setId(in.readInt());
        this.setDefaults(in.readInt());
        this.setIntent((PendingIntent) in.readValue(PendingIntent.class.getClassLoader()));
    }

    @Override
    public String toString() {
        return null;
    }

    public String getSmallContentText() {
        return smallContentText;
    }

    public void setSmallContentText(String smallContentText) {
        this.smallContentText = smallContentText;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getBigContentText() {
        return bigContentText;
    }

    public void setBigContentText(String bigContentText) {
        this.bigContentText = bigContentText;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Chooses which text fills the description view. MS_EXPANDED uses the big content text and
     * MS_CUTTED uses the small content text.
     */
    enum MESSAGE_STATE { MS_EXPANDED, MS_CUTTED }

    /**
     * Builds the views from notification_layout, setting the two bitmaps, title, description, date
     * and counter. If a step throws, the error is logged and the views are returned partly filled
     * instead of failing.
     */
    public static RemoteViews getRemoteViews(NotificationMessage message, MESSAGE_STATE type) {
        RemoteViews rv = new RemoteViews(AppManager.getContext().getPackageName(), R.layout.notification_layout);
        try {
            rv.setImageViewBitmap(R.id.notification_layout_imageview, message.getImage());
            rv.setImageViewBitmap(R.id.notification_layout_imageview_logo, message.getSmallIcon());

            // On API 15 and lower, only the small logo remains visible, because the large image
            // view is removed from the layout.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                rv.setViewVisibility(R.id.notification_layout_imageview, View.GONE);

            rv.setTextViewText(R.id.notification_layout_title, message.getTitle());
            switch (type) {
                case MS_EXPANDED:
                    rv.setTextViewText(R.id.notification_layout_desc, message.getBigContentText());
                    break;
                case MS_CUTTED:
                    rv.setTextViewText(R.id.notification_layout_desc, message.getSmallContentText());
                    break;
            }
            // time only for today, full date otherwise
            rv.setTextViewText(R.id.notification_layout_date,
                    TimeDateUtils.compareToDay(new Date(), message.getDate()) == 0 ?
                    TimeDateUtils.getDateByLocale(message.getDate(), new Locale("RU"), "HH:mm") :
                    TimeDateUtils.getDateByLocale(message.getDate(), new Locale("RU"), "dd.MM.yy HH:mm")
            );
            // Formats the counter with %s, so a number of 7 is shown as "7".
            rv.setTextViewText(R.id.notification_layout_number, String.format("%s", message.getNumber()));

        } catch (Exception e) {
            LogManager.LogEA(className, "error", e.getLocalizedMessage());
            e.printStackTrace();
        }
        return rv;
    }

    public int getFirstUnreadedItemIndex() {
        return firstUnreadedItemIndex;
    }

    public void setFirstUnreadedItemIndex(int firstUnreadedItemIndex) {
        this.firstUnreadedItemIndex = firstUnreadedItemIndex;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDefaults() {
        return defaults;
    }

    public void setDefaults(int defaults) {
        this.defaults = defaults;
    }

    /**
     * The collapsed view always uses the short text. FLAG_AUTO_CANCEL removes the notification
     * once the user taps it.
     */
    public android.app.Notification toBaseNotification() {
        RemoteViews smallContentView = getRemoteViews(this, MESSAGE_STATE.MS_CUTTED);
        android.app.Notification notif = new android.app.Notification();
        notif.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

        // bigContentView exists as a Notification field only from API 16 on, and it stays null
        // when there is no big text, so the notification then cannot be expanded.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            RemoteViews bigContentView = null;
            if (this.getBigContentText() != null) {
                bigContentView = getRemoteViews(this, MESSAGE_STATE.MS_EXPANDED);
            }
            notif.bigContentView = bigContentView;
        }

        notif.contentView = smallContentView;

        notif.largeIcon = this.getImage();
        notif.tickerText = this.getTickerTitle();

        // The status-bar icon is always the launcher resource. The smallIcon bitmap is shown only
        // inside the custom layout.
        notif.icon = R.drawable.ic_launcher;
        notif.defaults = this.getDefaults();
        notif.contentIntent = this.getIntent();

        return notif;
    }

    public PendingIntent getIntent() {
        return intent;
    }

    public void setIntent(PendingIntent intent) {
        this.intent = intent;
    }

    public String getTickerTitle() {
        return tickerTitle;
    }

    public void setTickerTitle(String tickerTitle) {
        this.tickerTitle = tickerTitle;
    }

    public Bitmap getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(Bitmap smallIcon) {
        this.smallIcon = smallIcon;
    }

}
