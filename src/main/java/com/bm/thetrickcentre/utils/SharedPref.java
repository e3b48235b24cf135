/*
 * Static helpers over one private SharedPreferences file, read and written as strings by key.
 * Every write uses apply(), which updates the in-memory values at once and reaches disk later, so
 * a read right after a write already sees the new value.
 */
package com.bm.thetrickcentre.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. A key that was never set reads "ND".
 */
public class SharedPref {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("thetrickcentre", Context.MODE_PRIVATE);
    }

    public static String getValueFromSharedPreference(Context context, String key) {
        return prefs(context).getString(key, "ND");
    }

    public static void SetValueInSharedPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void removeValueFromSharedPreference(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * Drops every key in the file, so each one afterwards reads "ND", including keys that other
     * classes stored.
     */
    public static void clearAll(Context context) {
        prefs(context).edit().clear().apply();
    }
}
