/*
 * Parses date strings with SimpleDateFormat and formats them again, using the device's default
 * locale and time zone. Text that does not parse is returned unchanged.
 */
package com.bm.thetrickcentre.utils;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns the server's date strings into the short forms the lists show.
 */
public class DateConverter {

    /**
     * Takes the server's "yyyy-MM-dd HH:mm:ss" and gives "Today, 10:30 AM", "Yesterday, 10:30 AM"
     * or "12 Mar 2024". A date it cannot read is returned as given.
     */
    public static String getDateString_shortAndSmart(String date) {
        Date d;
        try {
            d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (ParseException e) {
            return date;
        }
        // hh is the 12-hour clock, so 14:05 becomes "02:05 PM".
        String time = new SimpleDateFormat("hh:mm a").format(d);
        if (DateUtils.isToday(d.getTime())) {
            return "Today, " + time;
        } else if (DateUtils.isToday(d.getTime() + DateUtils.DAY_IN_MILLIS)) {
            return "Yesterday, " + time;
        }
        // Older dates and future dates lose the time of day.
        return new SimpleDateFormat("dd MMM yyyy").format(d);
    }

    /**
     * Rewrites date from inFormat to outFormat, e.g. ("yyyy-MM-dd", "dd MMM yy", "2024-03-12")
     * gives "12 Mar 24". A date it cannot read is returned as given.
     */
    public static String formatDate(String inFormat, String outFormat, String date) {
        try {
            return new SimpleDateFormat(outFormat).format(new SimpleDateFormat(inFormat).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
