/*
 * Posted to the UI thread for each parsed ffmpeg progress line; it logs a message only when its
 * flag is true.
 */
package com.evvario.bridge;

import com.example.utils.Logger;

final class FlagLogTask implements Runnable {
    final boolean flag;

    FlagLogTask(boolean flag) {
        this.flag = flag;
    }

    @Override
    public final void run() {
        if (flag) {
            Logger.logDebug("ffmpeg", "when flag is true");

        }
    }
}
