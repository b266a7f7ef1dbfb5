// Stands in for the download library's pause listener; the app only sets empty ones.
package com.download;

public interface DownloadPauseListener {
}
