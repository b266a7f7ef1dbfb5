/*
 * Serializable holder for a file's title, timestamp, path and size, with favorite and hidden flags
 * that start false.
 */
package com.example.model;

import java.io.Serializable;

public final class LocalFile implements Serializable {

    public String title;

    public long timestamp;

    public String path;

    public long size;

    public boolean isFavorite = false;

    public boolean isHidden = false;
}
