/*
 * Plain data holder. The fields down to bundlePath come from parsed theme JSON, and the last four
 * are row state set by the screens that show the theme.
 */
package com.example.model;

/**
 * One theme as OfflineJsonStore.parseThemes reads it, plus the download state of its row.
 */
public final class ThemeItem {
    public int id;
    public int categoryId;
    public int soundSize;
    public String isPremium;
    public String thumbnailUrl;
    public String themeName;
    public String gameObjectName;
    public String bundleUrl;
    public String soundUrl;
    public String appVersion;
    public String soundPath;
    public String soundFileName;
    public String bundlePath;

    public boolean isDownloaded;
    public boolean isDownloading;
    public int progress;
    /**
     * Rows with this set are skipped by the name-matching updates in UnityPlayerActivity.
     */
    public boolean isAd;
}
