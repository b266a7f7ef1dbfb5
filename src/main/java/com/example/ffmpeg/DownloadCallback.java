/*
 * Outcome callback. AppSettings.loadBinary calls exactly one of the two per call, and a failure
 * carries a message.
 */
package com.example.ffmpeg;

public interface DownloadCallback {
    void onSuccess();

    void onFailure(String message);
}
