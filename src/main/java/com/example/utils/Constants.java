/*
 * Static key strings for default and local music, and a per-instance Handler bound to the creating
 * thread's looper.
 */
package com.example.utils;

import android.os.Handler;

public final class Constants {

    public static String defaultMusicKey = "default_music";
    public static String localMusicKey = "local_music";
    public Handler handler = new Handler();

}
