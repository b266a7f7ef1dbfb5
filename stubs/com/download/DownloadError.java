// Stands in for the download library's error value; exception is what went wrong.
package com.download;

public final class DownloadError {
    public Exception exception;

    public DownloadError(Exception exception) {
        this.exception = exception;
    }
}
