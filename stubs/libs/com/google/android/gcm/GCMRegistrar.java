// Stand-in for the legacy GCM client library (com.google.android.gcm): no push service is reached. register()
// makes a local registration id from the sender id and the device, keeps it in SharedPreferences "gcm" and hands
// it, like GCM does, to the app's <package>.GCMIntentService (onRegistered); unregister() clears it (onUnregistered).
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    /**
     * Accepts every device here; the library throws UnsupportedOperationException when the device
     * cannot use GCM.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Checks nothing here; the library throws IllegalStateException when the manifest lacks the
     * permissions or receivers it needs.
     */
    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static void register(Context context, String senderId) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes((senderId + ":" + device).getBytes()).toString();
        prefs(context).edit().putString(KEY_REG_ID, regId).apply();
        notifyService(context, EXTRA_REGISTRATION_ID, regId);
    }

    public static void unregister(Context context) {
        String regId = getRegistrationId(context);
        prefs(context).edit().remove(KEY_REG_ID).remove(KEY_ON_SERVER).apply();
        notifyService(context, EXTRA_UNREGISTERED, regId);
    }

    public static boolean isRegisteredOnServer(Context context) {
        // There is no expiry here, unlike the library's registered-on-server lifespan.
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).apply();
    }

    private static void notifyService(Context context, String extra, String value) {
        Intent intent = new Intent(ACTION_REGISTRATION).putExtra(extra, value);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            // no such service, or not allowed to start one now
        }
    }
}
