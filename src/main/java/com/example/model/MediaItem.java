/*
 * Plain holder for a named sound and its URL, with a downloaded flag and a list position.
 */
package com.example.model;

public final class MediaItem {
    public String soundName;
    public String soundUrl;
    public boolean downloaded;
    public int position;

    public MediaItem() {
    }

    public MediaItem(String soundName, String soundUrl) {
        this.soundName = soundName;
        this.soundUrl = soundUrl;
        // -1 marks an item with no position yet; the no-argument constructor leaves position at 0
        // instead.
        this.position = -1;
    }
}
