// Stands in for the download library's request (builder and built request in one): an HTTP GET
// into dirPath/fileName on a worker thread, with every callback posted to the main looper.
package com.download.request;

import android.os.Handler;
import android.os.Looper;

import com.download.DownloadError;
import com.download.DownloadPauseListener;
import com.download.DownloadProgress;
import com.download.DownloadProgressListener;
import com.download.DownloadResultListener;
import com.download.DownloadStartListener;
import com.download.DownloadStateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadRequestBuilder {
    public DownloadStartListener startListener;
    public DownloadStateListener stateListener;
    public DownloadPauseListener pauseListener;
    public DownloadProgressListener progressListener;

    private final String url;
    private final File file;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.file = new File(dirPath, fileName);
    }

    public DownloadRequestBuilder build() {
        return this;
    }

    public void start(final DownloadResultListener listener) {
        new Thread(() -> {
            main.post(() -> startListener.onStart());
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (connection.getResponseCode() / 100 != 2) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                long total = connection.getContentLengthLong();
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long current = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        current += n;
                        if (total > 0) {
                            DownloadProgress progress = new DownloadProgress(current, total);
                            main.post(() -> progressListener.onProgress(progress));
                        }
                    }
                    if (total > 0 && current != total) {
                        throw new IOException("incomplete download of " + url);
                    }
                }
                main.post(listener::onComplete);
            } catch (Exception e) {
                file.delete();
                main.post(() -> listener.onError(new DownloadError(e)));
            }
        }).start();
    }
}
