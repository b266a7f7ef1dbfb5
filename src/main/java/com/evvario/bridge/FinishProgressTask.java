/*
 * Moves the progress display to 100 percent on the UI thread once the countdown timer finishes.
 */
package com.evvario.bridge;

final class FinishProgressTask implements Runnable {
    final ProgressCountDownTimer timer;

    FinishProgressTask(ProgressCountDownTimer timer) {
        this.timer = timer;
    }

    @Override
    public final void run() {
        VideoAudioProcessor.animateProgress(100);
    }
}
