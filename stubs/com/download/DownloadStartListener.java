// Stands in for the download library's start listener.
package com.download;

public interface DownloadStartListener {
    void onStart();
}
