// Stands in for the download library's progress listener.
package com.download;

public interface DownloadProgressListener {
    void onProgress(DownloadProgress progress);
}
