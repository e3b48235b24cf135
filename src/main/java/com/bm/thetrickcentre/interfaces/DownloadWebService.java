/*
 * Callback pair for a download: the result as a string, or failure.
 */
package com.bm.thetrickcentre.interfaces;

public interface DownloadWebService {


    void downloadComplete(String object);

    void downloadFailed();
}
