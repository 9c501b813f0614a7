/*
 * Forwards messages to android.util.Log and appends timestamped lines to one text file per ride on
 * external storage.
 */
package com.dalvetia.driver.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;

/**
 * Logging through android.util.Log, and the per-ride path log.
 */
public class Log {

    public static void e(String tag, String message) {
        // String.valueOf lets a null message through as the text null.
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    /** Appends a line to the path log of the given ride (engagement). */
    public static void writePathLogToFile(String engagementId, String text) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), "DriverPathLogs");
            // mkdirs returns false when the folder already exists; the result is not needed.
            folder.mkdirs();
            // The file is opened in append mode, so engagement 42 keeps adding to path_42.txt, and
            // each line starts with the current epoch milliseconds.
            FileWriter writer = new FileWriter(new File(folder, "path_" + engagementId + ".txt"), true);
            writer.append(System.currentTimeMillis() + " " + text + "\n");
            writer.close();
        } catch (Exception e) {
            // Any write failure is only logged, so callers never see it.
            e.printStackTrace();
        }
    }
}
