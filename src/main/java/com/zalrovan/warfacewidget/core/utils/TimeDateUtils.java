package com.zalrovan.warfacewidget.core.utils;

import com.zalrovan.warfacewidget.core.LogManager;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class implementation by toolkit with time and date
 */
public class TimeDateUtils {

    //get canonical name current class
    public static final String className = TimeDateUtils.class.getCanonicalName();

    /**
     * This method format timestamp in seconds into date string
     *
     * @param timestamp timestamp in seconds
     * @param format format datetime
     * @return formatted date
     */
    public static String getDateStringFromTimestamp(long timestamp, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        sdf.setTimeZone(TimeZone.getDefault());

        // Seconds are widened to milliseconds in long arithmetic, so 1700000000 s becomes
        // 1700000000000 ms without int overflow.
        return sdf.format(new java.util.Date(timestamp * 1000L));
    }

    /**
     * This method return current date into ms
     *
     * @return current date
     */
    public static long getCurrentTimestamp() {
        // Wrapping in Timestamp leaves the value unchanged: this is the same epoch milliseconds as
        // Date.getTime().
        return new Timestamp(new java.util.Date().getTime()).getTime();
    }

    /**
     * This method format timestamp in ms into date string
     *
     * @param timestamp timestamp in ms
     * @param format format datetime
     * @param locale local language
     * @return formatted date, or timestamp as string on error
     */
    public static String getDateStringFromNormalTimestamp(long timestamp, String format, Locale locale) {
        String date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
            sdf.setTimeZone(TimeZone.getDefault());

            date = sdf.format(new java.util.Date(timestamp));
        } catch (Exception e) {
            // Any formatting failure, such as an invalid pattern, falls back to the raw
            // milliseconds as text, so callers always get a non-null string.
            LogManager.LogE(className, LogManager.getExecuteMethodName(), e.getLocalizedMessage());
            e.printStackTrace();
            date = String.valueOf(timestamp);
        }

        return date;
    }


    public static String getDateByLocale(Date date, Locale locale, String frmt) throws Exception {
        // A null frmt falls back to this pattern; the locale decides the language of month names.
        String format = "dd MMM yyyy HH:mm:ss";
        if (frmt != null) {
            format = frmt;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format, locale);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    public static int compareToDay(Date date1, Date date2) {
        int result = 0;
        if (date1 != null && date2 != null) {
            // The yyyyMMdd form sorts in calendar order, so string comparison ignores time of day.
            // Both dates are read in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String dateStr1 = sdf.format(date1);
            String dateStr2 = sdf.format(date2);
            result = dateStr1.compareTo(dateStr2);
        }

        // The result is negative, zero or positive, and 0 when either date is null.
        return result;
    }

    /**
     * This method return timestamp into ms
     *
     * @param format string format date
     * @param regexp regexp search
     * @param src source string
     * @return date into ms
     */
    public static long getTimestampFromString(String format, String regexp, String src) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Pattern pattern = Pattern.compile(regexp);

        Matcher matcher = pattern.matcher(src);
        matcher.find(); // not forgot call this method

        // Only the first match is parsed. If the regexp matches nothing, group() throws
        // IllegalStateException to the caller.
        String pubdateStr = matcher.group();
        return sdf.parse(pubdateStr).getTime();
    }
}
