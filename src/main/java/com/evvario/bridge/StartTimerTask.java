/*
 * Runs on the UI thread to create and start the countdown timer, sized by the duration
 * CreateVideoTask measured, and stores it in VideoAudioProcessor.countDownTimer.
 */
package com.evvario.bridge;

final class StartTimerTask implements Runnable {
    final CreateVideoTask createVideoTask;

    StartTimerTask(CreateVideoTask context) {
        createVideoTask = context;
    }

    @Override
    public final void run() {
        VideoAudioProcessor.countDownTimer = new ProgressCountDownTimer(this, createVideoTask.durationMs);
        VideoAudioProcessor.countDownTimer.start();
    }
}
