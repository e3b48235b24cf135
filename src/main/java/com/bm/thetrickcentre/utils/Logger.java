/*
 * Each call opens AppController.logFile in append mode, writes one timestamped line and closes it;
 * failures are only printed.
 */
package com.bm.thetrickcentre.utils;

import com.bm.thetrickcentre.controller.AppController;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Appends lines to the log file AppController creates at start-up.
 */
public class Logger {

    public static void writeLogs(String text) {
        try {
            FileWriter writer = new FileWriter(AppController.logFile, true);
            // Gives a line such as "<Date.toString()>: text".
            writer.append(new Date().toString()).append(": ").append(text).append("\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
