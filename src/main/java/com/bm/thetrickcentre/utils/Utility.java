/*
 * Small device and formatting helpers: a grid column count from the screen width, the device's
 * Android ID, the current date or time as text, and a stored flag that decides whether images
 * load.
 */
package com.bm.thetrickcentre.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utility
{

	/**
     * Number of 95dp wide columns that fit into the screen width.
     *
     * @param context Context to get resources and device specific display metrics
     *
     * @return The number of columns
     */
    public static int calculateNoOfColumns(Context context)
    {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Pixels divided by density gives the width in dp, and dividing by 95 and truncating gives
        // whole columns. For example, 1080 px at density 3.0 is 360 dp, which is 3.79, so 3
        // columns; a screen under 95 dp wide gives 0.
        int noOfColumns = (int) ((displayMetrics.widthPixels / displayMetrics.density)/95);
        return noOfColumns;
    }

    public static String getDeviceId(Context mContext)
    {
        // Reads the ANDROID_ID value from the secure settings through the context's content
        // resolver.
        return Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
    public static String getCurrentDate(String dateFormat)
    {
        // The pattern comes from the caller and is applied with the default locale to the moment
        // of the call.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        String currentDate = sdf.format(new Date());
        return currentDate;
    }

    public static String getCurrentTime()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1);
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);
        String hr = "", mint = "";
        // Hour (24-hour clock) and minute are zero-padded to two digits each, so 9:05 becomes
        // "09:05" and 14:30 stays "14:30".
        if (mHour < 10) {
            hr = "0" + mHour;
        } else {
            hr = String.valueOf(mHour);
        }
        if (mMinute < 10) {
            mint = "0" + mMinute;
        } else {
            mint = String.valueOf(mMinute);
        }

        String currentTime = hr + ":" + mint;
        return currentTime;
    }

    public static boolean LoadImages(Context cntx)
    {
        boolean value = false;
        String imagesLoad = SharedPref.getValueFromSharedPreference(cntx,"loadimages");

        // Only the exact stored string "false" turns images off; any other stored value turns them
        // on.
        if(imagesLoad.equals("false"))
        {
            value = false;
        }else
        {
            value = true;
        }

        return value;
    }

}
