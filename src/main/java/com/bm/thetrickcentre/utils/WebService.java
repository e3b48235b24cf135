/*
 * Sends form-encoded POST requests through Volley and passes the outcome to an IWebService
 * callback. The caller supplies the URL, the header and parameter maps, and a requestFor label.
 * The anonymous StringRequest hands those maps back to Volley, logs only their names, and stores
 * the HTTP status in a static field while parsing. On success, processResponse gets the body, that
 * status and the label; on failure, processErrorResponse gets a fixed message and a status code.
 */
package com.bm.thetrickcentre.utils;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.interfaces.IWebService;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class WebService {

    /**
     * A single static field shared by every request from this class; it holds the status of the
     * most recently parsed response, and the success listener reads it.
     */
    private static int mStatusCode;

    public static void makeWebServiceCall(final IWebService iWebService, final String url, final Map<String, String> headers, final Map<String, String> params, final String requestFor)
    {
        // Tag under which the request is added to the app-wide queue.
        String  tag_string_req = "GSON";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Receives the body together with the status that parseNetworkResponse stored for
                // the response.
                iWebService.processResponse(response, mStatusCode, requestFor);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                NetworkResponse response = error.networkResponse;
                if(response != null) {
                    // Each listed status gets its own message; any other status reports the
                    // generic network message with its real code.
                    switch (response.statusCode) {
                        case 400:
                            iWebService.processErrorResponse("Bad Request...", response.statusCode);
                            break;
                        case 401:
                            iWebService.processErrorResponse("Access Denied. Unauthorized access.", response.statusCode);
                            break;
                        case 404:
                            iWebService.processErrorResponse("Requested Url not found on the server...", response.statusCode);
                            break;
                        case 500:
                            iWebService.processErrorResponse("We apologize for inconvenience...", response.statusCode);
                            break;
                        default:
                            iWebService.processErrorResponse("Network error...", response.statusCode);
                            break;
                    }
                }
                else {
                    // Without a network response, for example on a timeout or with no connection,
                    // the failure is reported as 404 with the generic message.
                    iWebService.processErrorResponse("Network error...", 404);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes the returned map into the POST body. Only the names are
                // logged, as the values may be passwords.
                try {
                        // The keys go into a JSONArray only so they can be printed with two-space
                        // indentation.
                        JSONArray names = new JSONArray(params.keySet());
                        Log.i("Volley", "Params: "+ names.toString(2));                }
                catch (JSONException e) {
                        e.printStackTrace();
                }
                    // The caller's map is returned as given, so its entries become the POST body.
                    return params;
            }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                try {
                    // The URL and the header names are logged; header values are not.
                    Log.i("Volley", "URL: "+ url);
                    JSONArray names = new JSONArray(headers.keySet());
                    Log.i("Volley", "Headers: " + names.toString(2));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                    // The caller's header map is returned as given and sent with the request.
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // Remember the status code for the success listener
                    mStatusCode = response.statusCode;
                    // The default parsing builds the string body from the response bytes, using
                    // the charset named in the response headers.
                    return super.parseNetworkResponse(response);
                }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
