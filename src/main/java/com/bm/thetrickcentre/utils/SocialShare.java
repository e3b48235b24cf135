/*
 * Prepares question images for sharing and limits how many shares a day are allowed. The bitmap
 * helpers chain: render views with getBitmapFromView or getBitmapFromViewAsItIs, bring them to one
 * width with scaleBitmap, stack them with mergeImage, then write the result with
 * saveImageForShare. The daily limit lives in SharedPref under shareDate and shareCount, keyed by
 * today's yyyy-MM-dd date.
 */
package com.bm.thetrickcentre.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.bm.thetrickcentre.controller.AppController;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Builds the image of an exam question for sharing and keeps the daily share count.
 */
public class SocialShare {

    /**
     * Limit applied by checkSharedPreference. On one date the 101st call is refused.
     */
    private static final int SHARES_PER_DAY = 100;

    /**
     * Counts one share for today and says whether it is allowed; the count restarts each day.
     */
    public static boolean checkSharedPreference(Context context) {
        String today = Utility.getCurrentDate("yyyy-MM-dd");
        int count = 0;
        // A stored date other than today, or none at all (which reads "ND"), leaves count at 0.
        // That is how the counter restarts on a new day.
        if (today.equals(SharedPref.getValueFromSharedPreference(context, "shareDate"))) {
            count = Integer.parseInt(SharedPref.getValueFromSharedPreference(context, "shareCount"));
        }
        // A refused call writes nothing, so the stored count stays at the limit until the date
        // changes. Example: a fresh day stores 1 and returns true, while a stored 100 returns
        // false.
        if (count >= SHARES_PER_DAY) {
            return false;
        }
        SharedPref.SetValueInSharedPreference(context, "shareDate", today);
        SharedPref.SetValueInSharedPreference(context, "shareCount", String.valueOf(count + 1));
        return true;
    }

    /**
     * Draws the view on white, so transparent question images stay readable.
     */
    public static Bitmap getBitmapFromView(View view) {
        // Width and height come from the view's last layout. A view not yet laid out has size 0,
        // and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapFromViewAsItIs(View view) {
        // No background fill, so transparent pixels of the view stay transparent in the result.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scales to the given width and keeps the aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width) {
        // Integer arithmetic with the multiply first. Example: a 300x200 bitmap scaled to width
        // 600 gets height 200*600/300 = 400, truncated only once.
        return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
    }

    /**
     * Puts bottom under top in one bitmap.
     */
    public static Bitmap mergeImage(Bitmap top, Bitmap bottom) {
        // The result is as wide as the wider input and as tall as both together. A narrower input
        // leaves transparent space on its right.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(top, 0, 0, null);
        // bottom starts exactly at top's height, so the two never overlap.
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return bitmap;
    }

    /**
     * Writes the bitmap as <STORAGE_URI>/_share/<timestamp>.png and returns that path.
     */
    public static String saveImageForShare(Bitmap bitmap, long timestamp) throws Exception {
        // Created first because FileOutputStream fails when the parent folder is missing.
        AppController.createDirIfNotExists(AppController.SHARE_DIRECTORY);
        File file = new File(AppController.STORAGE_URI + "/" + AppController.SHARE_DIRECTORY, timestamp + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }
}
