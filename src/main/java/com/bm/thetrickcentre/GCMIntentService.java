/*
 * Receives Google Cloud Messaging callbacks through the library's base service and passes them
 * straight to AppController. It keeps no state of its own beyond the registration id it saves;
 * unregistration and errors are ignored.
 */
package com.bm.thetrickcentre;

import android.content.Context;
import android.content.Intent;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.utils.SharedPref;
import com.google.android.gcm.GCMBaseIntentService;

/**
 * GCM service (the name GCMBroadcastReceiver starts): a pushed "message" goes to
 * AppController.notifier; a new registration id is stored as "gcmid" and sent to the server.
 */
public class GCMIntentService extends GCMBaseIntentService {

    public GCMIntentService() {
        // The sender id handed to the base service decides which sender's registrations and
        // messages this app accepts.
        super(AppController.SENDER_ID);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // Saving before the server call keeps the id in preferences even if registerUser does not
        // complete.
        SharedPref.SetValueInSharedPreference(context, "gcmid", registrationId);
        AppController.registerUser(context, registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Only the EXTRA_MESSAGE extra is forwarded; other payload fields are dropped, and a push
        // without it passes null.
        AppController.notifier(context, intent.getStringExtra(AppController.EXTRA_MESSAGE));
    }

    @Override
    protected void onError(Context context, String errorId) {
    }
}
