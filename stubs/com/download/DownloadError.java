// Stands in for the download library's error value; e is what went wrong.
package com.download;

public final class DownloadError {
    public Exception e;

    public DownloadError(Exception e) {
        this.e = e;
    }
}
