/*
 * Fixes one folder path from external storage, MyApplication.appFolderName and "Download" when the
 * class loads. The three getters all return that same string, and constructing an instance creates
 * the folder.
 */
package com.example.utils;

import android.os.Environment;

import com.example.activity.MyApplication;

import java.io.File;

/**
 * The one folder, under the app folder on external storage, that downloaded sounds and theme files
 * go to and the parsers build their local paths from.
 */
public final class DownloadConfig {
    public static String folderName = "Download";
    public static String folderPath = Environment.getExternalStorageDirectory() + File.separator
            + MyApplication.appFolderName + File.separator + folderName;

    public DownloadConfig() {
        // mkdirs creates any missing parents and simply returns false when the folder already
        // exists.
        new File(folderPath).mkdirs();
    }

    public static String getDownloadDir() {
        return folderPath;
    }

    public static String getBasePath() {
        return folderPath;
    }

    public static String getSoundBasePath() {
        return folderPath;
    }
}
