/*
 * Two small static helpers: whether the active network is connected, and the file name at the end
 * of a URL.
 */
package com.example.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which is reported as not connected.
        return info != null && info.isConnected();
    }

    /**
     * The last path segment, so "http://host/sounds/rain.mp3" gives "rain.mp3".
     */
    public static String getFileName(String url) {
        // A URL with no '/' gives lastIndexOf -1, so the whole string comes back.
        return url.substring(url.lastIndexOf("/") + 1);
    }
}
