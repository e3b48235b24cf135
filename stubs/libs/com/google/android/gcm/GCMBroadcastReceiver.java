// Stand-in for the legacy GCM client library (com.google.android.gcm): the receiver the manifest declares for the
// push service's broadcasts (a message, a registration). Like the library's, it hands the intent as delivered to the
// app's <package>.GCMIntentService, whose GCMBaseIntentService turns it into the onMessage/onRegistered calls.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // No wake lock is taken before the service starts, unlike the library.
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }
}
