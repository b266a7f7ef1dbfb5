/*
 * Gates Android logging on one static debug flag that starts false, so each call is a no-op until
 * it is set. String.valueOf turns a null message into the text null.
 */
package com.example.utils;

import android.util.Log;

/**
 * Enables or Disables Logging statements
 **/
public final class Logger {

    public static boolean debug = false;

    public static void logInfo(String tag, String message) {
        if (debug) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void logDebug(String tag, String message) {
        if (debug) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void logError(String tag, String message) {
        if (debug) {
            Log.e(tag, String.valueOf(message));
        }
    }
}
