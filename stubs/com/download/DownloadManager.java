// Stands in for the PRDownloader-like download library (its entry point): create/download(url, dir, name).
package com.download;

import com.download.request.DownloadRequestBuilder;

public final class DownloadManager {

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static DownloadRequestBuilder create(String url, String dirPath, String fileName) {
        return download(url, dirPath, fileName);
    }
}
