/*
 * Runs as an AsyncTask. onPreExecute shows a horizontal progress dialog, doInBackground streams
 * the URL into filePath, onProgressUpdate moves the bar, and onPostExecute dismisses the dialog
 * and calls the listener. fileSize is the expected byte count and is used only to scale progress
 * to percent.
 */
package com.bm.thetrickcentre.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bm.thetrickcentre.interfaces.DownloadWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one audio file (execute(url)) to filePath behind a progress dialog, then calls back
 * downloadComplete(filePath) or downloadFailed(); a failed download leaves no file behind.
 */
public class DownloadAudioFile extends AsyncTask<String, Integer, Boolean> {
    Context context;
    DownloadWebService downloadWebService;
    int fileSize;
    String filePath;
    ProgressDialog progressDialog;

    public DownloadAudioFile(Context context, DownloadWebService downloadWebService, int fileSize, String filePath) {
        this.context = context;
        this.downloadWebService = downloadWebService;
        this.fileSize = fileSize;
        this.filePath = filePath;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Downloading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... url) {
        // Created before the try so the delete at the end can reach the file after both a non-200
        // reply and an exception.
        File file = new File(filePath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url[0]).openConnection();
            // Any other status, such as 404, skips writing and falls through to the delete and
            // false.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Creates any missing folders on the way to filePath.
                file.getParentFile().mkdirs();
                InputStream input = connection.getInputStream();
                OutputStream output = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                long total = 0;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    total += count;
                    // With fileSize 2,000,000 and 500,000 bytes read, 25 is published. A fileSize
                    // of 0 or less publishes nothing, so there is no division by zero. total is a
                    // long, so total * 100 cannot overflow for large files.
                    if (fileSize > 0)
                        publishProgress((int) (total * 100 / fileSize));
                }
                output.close();
                input.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when the download did not return true.
        file.delete();
        return false;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        progressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Boolean downloaded) {
        progressDialog.dismiss();
        // Runs on the main thread, so the listener may update views.
        if (downloaded)
            downloadWebService.downloadComplete(filePath);
        else downloadWebService.downloadFailed();
    }
}
