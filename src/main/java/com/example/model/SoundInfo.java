/*
 * Holder for a sound entry's id, name, icon URL and sound count.
 */
package com.example.model;

public final class SoundInfo {

    public int id;

    public int soundCount;

    public String name;

    public String iconUrl;

}
