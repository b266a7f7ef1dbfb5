// Stands in for the download library's completion/error listener.
package com.download;

public interface DownloadResultListener {
    void onComplete();

    void onError(DownloadError error);
}
