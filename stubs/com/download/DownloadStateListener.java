// Stands in for the download library's state (cancel) listener; the app only sets empty ones.
package com.download;

public interface DownloadStateListener {
}
