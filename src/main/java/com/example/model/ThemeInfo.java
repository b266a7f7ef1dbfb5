/*
 * Holder for a theme listing's title, description, image path, URL, sort order and count, plus
 * display flags.
 */
package com.example.model;

public final class ThemeInfo {
    public int sortOrder;
    public String imagePath;
    public String description;
    public String title;
    public int count;
    public String url;
    /**
     * New entries start enabled, not featured, at scale 0.
     */
    public boolean enabled = true;
    public boolean featured = false;
    public float scale = 0;
    private int selectedIndex = -1;
}
