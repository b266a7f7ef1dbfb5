/*
 * Builds absolute paths of ffmpeg files inside the app's private files directory: one fixed name
 * for the ready binary, and one file per ABI name.
 */
package com.example.ffmpeg;

import android.content.Context;

import com.example.activity.MyApplication;

import java.io.File;

/**
 * Where the ffmpeg files sit in the app's files dir.
 */
public final class AbiFileNames {

    /**
     * The ready binary, e.g. /data/data/<package>/files/ffmpeg.
     */
    public static String getFfmpegPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "ffmpeg";
    }

    /**
     * The ABI-specific file, e.g. files/armeabi-v7a.
     */
    public static String getFilePath(String abi) {
        // Uses the application instance instead of a passed context, so MyApplication must already
        // be created.
        return MyApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator + abi;
    }
}
