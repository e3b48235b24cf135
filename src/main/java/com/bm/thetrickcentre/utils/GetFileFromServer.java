/*
 * Changes only the last step of GetFileFromServerNoConfig: an extracted package without a config
 * file at its root is reported as a failure.
 */
package com.bm.thetrickcentre.utils;

import android.content.Context;

import com.bm.thetrickcentre.interfaces.DownloadWebService;

import java.io.File;

/**
 * Downloads an exam or explanation package zip (execute(url)) and extracts it into extractDir,
 * like GetFileFromServerNoConfig, but the package counts as complete only when it holds a
 * "config" file; otherwise the listener gets downloadFailed.
 */
public class GetFileFromServer extends GetFileFromServerNoConfig {

    public GetFileFromServer(Context context, DownloadWebService listener, int size, String zipPath, String extractDir) {
        super(context, listener, size, zipPath, extractDir);
    }

    @Override
    protected void onPostExecute(String result) {
        // A result of "/x/exam1" passes only if "/x/exam1/config" exists; otherwise null goes up,
        // so the dialog closes and downloadFailed is called.
        super.onPostExecute(result != null && new File(result, "config").exists() ? result : null);
    }
}
