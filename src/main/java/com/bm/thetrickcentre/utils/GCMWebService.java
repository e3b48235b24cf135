/*
 * Sends form POST requests through AppController's Volley queue for calls that no screen waits on.
 * The response listener parses the reply, and only when "error" is false does it store, for
 * requestFor, the flag that marks the server as up to date.
 */
package com.bm.thetrickcentre.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bm.thetrickcentre.controller.AppController;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts like WebService, for AppController's background calls that have no screen to answer. A
 * reply with "error" false is recorded in the flags AppController and SpllashActivity check; a
 * failure records nothing, so the call is made again next time.
 */
public class GCMWebService {

    /**
     * The captured headers and params are returned from getHeaders and getParams when Volley
     * builds the request, and params also supplies the versionCode saved on success.
     */
    public static void makeWebServiceCall(final Context context, String url, final HashMap<String, String> headers, final Map<String, String> params, final String requestFor)
    {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not JSON or has no boolean "error" throws JSONException and
                    // is treated as a failure.
                    if (new JSONObject(response).getBoolean("error")) {
                        return;
                    }
                } catch (JSONException e) {
                    return;
                }
                // Any other requestFor value records nothing.
                if (requestFor.equals("updateUserVersionCode")) {
                    // Both keys get the same versionCode that was sent.
                    SharedPref.SetValueInSharedPreference(context, "userVersionCode", params.get("versionCode"));
                    SharedPref.SetValueInSharedPreference(context, "userVersionCodeonourserver", params.get("versionCode"));
                } else if (requestFor.equals("updateGcm")) {
                    GCMRegistrar.setRegisteredOnServer(context, true);
                    SharedPref.SetValueInSharedPreference(context, "gcmidonourserver", "true");
                }
            }
        }, null) {

            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };

        // Queued under the tag "GCM".
        AppController.getInstance().addToRequestQueue(strReq, "GCM");
    }
}
