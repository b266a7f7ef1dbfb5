/*
 * Carries one percentage from the countdown timer onto the UI thread and hands it to
 * animateProgress, which drops it while an animation runs.
 */
package com.evvario.bridge;

final class ProgressUpdateTask implements Runnable {
    final ProgressCountDownTimer timer;
    final float progress;

    ProgressUpdateTask(ProgressCountDownTimer timer, float progress) {
        this.timer = timer;
        this.progress = progress;
    }

    @Override
    public final void run() {
        VideoAudioProcessor.animateProgress(this.progress);
    }
}
