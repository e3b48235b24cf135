/*
 * On a background thread it streams the URL into zipPath, unzips it into extractDir and then
 * deletes the zip. Progress is published only while downloading. Any exception returns null, which
 * onPostExecute turns into downloadFailed. On success the result is extractDir, which
 * GetFileFromServer checks further.
 */
package com.bm.thetrickcentre.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.bm.thetrickcentre.interfaces.DownloadWebService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a package zip (a book) to zipPath under a progress dialog, extracts it into
 * extractDir and deletes the zip. Unlike GetFileFromServer it needs no config file in the
 * package. The listener gets extractDir, or downloadFailed when any step fails.
 */
public class GetFileFromServerNoConfig extends AsyncTask<String, Integer, String> {

    Context context;
    DownloadWebService listener;
    int size;
    String zipPath, extractDir;
    ProgressDialog pDialog;

    public GetFileFromServerNoConfig(Context context, DownloadWebService listener, int size, String zipPath, String extractDir) {
        this.context = context;
        this.listener = listener;
        this.size = size;
        this.zipPath = zipPath;
        this.extractDir = extractDir;
    }

    @Override
    protected void onPreExecute() {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Downloading, Please wait...");
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setMax(100);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            // One buffer serves both the download and the extraction of every entry.
            byte[] buffer = new byte[8192];
            int n;
            long total = 0;
            InputStream in = new URL(urls[0]).openStream();
            OutputStream out = new FileOutputStream(zipPath);
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
                // size is the package size the server announced, so progress is in percent of it
                if (size > 0)
                    publishProgress((int) (total * 100 / size));
            }
            out.close();
            in.close();

            ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
            // Creates the root first so entries at the top level have a folder to land in.
            new File(extractDir).mkdirs();
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entry names are relative paths, so "q/1.png" is written to extractDir/q/1.png.
                File file = new File(extractDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Archives that list files without separate directory entries still extract,
                // because parent folders are made here.
                file.getParentFile().mkdirs();
                OutputStream fileOut = new FileOutputStream(file);
                // zip.read returns -1 at the end of the current entry, not of the whole archive.
                while ((n = zip.read(buffer)) != -1)
                    fileOut.write(buffer, 0, n);
                fileOut.close();
            }
            zip.close();
            // Reached only after every entry is written; an earlier exception returns null before
            // this point.
            new File(zipPath).delete();
            return extractDir;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        pDialog.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        pDialog.dismiss();
        if (result != null)
            listener.downloadComplete(result);
        else
            listener.downloadFailed();
    }
}
