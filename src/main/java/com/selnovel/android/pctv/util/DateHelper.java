/*
 * Converts server timestamps into dates and short time strings for a named time zone, using shared
 * formatters.
 */
package com.selnovel.android.pctv.util;

import com.selnovel.android.rlw.RLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class DateHelper {

    private static final SimpleDateFormat DATE_CONVERT_TZ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
    public static final SimpleDateFormat TIMEZONE = new SimpleDateFormat("z");
    public static final DateFormat TIME = DateFormat.getTimeInstance(DateFormat.SHORT);
    public static final SimpleDateFormat DATE_TIME_LONG_CONVERT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final DateFormat DATE_TIME_SHORT_CONVERT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    @Nullable
    public static Date getDate(long utcTime, String timeZone) {
        // The instant is written as wall-clock text in the device's default zone. Appending
        // timeZone and parsing rereads that text as if it were in the given zone, so the result
        // shifts by the difference between the two offsets.
        String dateTime = DATE_TIME_LONG_CONVERT.format(new Date(utcTime));
        String fullDateTime = dateTime + " " + timeZone;
        Date date = null;
        try {
            date = DATE_CONVERT_TZ.parse(fullDateTime);
        } catch (ParseException e) {
            // Zone text that the "z" pattern cannot read ends here, and the method returns null.
            RLog.d("DateHelper", "ParseError", String.format("Value:%s\nError:%s", fullDateTime, e.getMessage()));
            e.printStackTrace();
        }
        return date;
    }

    @Nullable
    public static String getServerTime(long utcTime, String timeZone) {
        Date value = getDate(utcTime, timeZone);
        return value != null ? TIME.format(value) : null;
    }

    /**
     * @param timeZone String like 'UTC', ...
     * @return returns time difference in ms
     */
    public static long getLocalTimeDifference(String timeZone) {
        long difference = 0;
        try {
            // Fields other than the zone default to midnight on 1 January 1970, so "GMT+02:00"
            // parses to -7200000 ms; a parse failure leaves 0.
            difference = TIMEZONE.parse(timeZone).getTime();
        } catch (ParseException e) {
        }
        return difference;
    }
}
