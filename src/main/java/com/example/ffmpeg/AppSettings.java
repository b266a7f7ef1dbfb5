/*
 * Process-wide singleton holding the application context. loadBinary reports success only if the
 * binary already exists at files/ffmpeg and installs nothing itself.
 */
package com.example.ffmpeg;

import android.content.Context;

import java.io.File;

/**
 * Loads the ffmpeg binary the installer leaves at files/ffmpeg.
 */
public final class AppSettings {
    private static AppSettings instance;
    private Context context;

    private AppSettings(Context context) {
        // The application context outlives any activity, so keeping it in the static instance
        // holds no screen in memory.
        this.context = context.getApplicationContext();
    }

    public static AppSettings getInstance(Context context) {
        // The first caller's context is kept. Contexts passed by later callers are ignored.
        if (instance == null) {
            instance = new AppSettings(context);
        }
        return instance;
    }

    public final void loadBinary(DownloadCallback callback) {
        if (new File(AbiFileNames.getFfmpegPath(context)).exists()) {
            callback.onSuccess();
        } else {
            callback.onFailure("ffmpeg not found");
        }
    }
}
