/*
 * Drives the time-based progress estimate: it counts one second per tick over the measured audio
 * length and posts each percentage, then 100 at the end, to the UI thread for animation. The count
 * lives in VideoAudioProcessor.elapsedSeconds and is shared with the merge code.
 */
package com.evvario.bridge;

import android.app.Activity;
import android.os.CountDownTimer;

final class ProgressCountDownTimer extends CountDownTimer {
    final StartTimerTask startTimerTask;

    ProgressCountDownTimer(StartTimerTask context, long durationMs) {
        super(durationMs, 1000L);
        startTimerTask = context;
    }

    @Override
    public final void onFinish() {
        VideoAudioProcessor.elapsedSeconds = VideoAudioProcessor.elapsedSeconds + 1;
        ((Activity) VideoAudioProcessor.activityContext).runOnUiThread(new FinishProgressTask(this));
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        VideoAudioProcessor.elapsedSeconds += 1;
        // Example: with durationMs 20000 the denominator is 20 s, so an elapsedSeconds of 5 gives
        // 5 * 100 / 20 = 25 percent.
        float progressValue = ((float) VideoAudioProcessor.elapsedSeconds) * 100 / (startTimerTask.createVideoTask.durationMs / 1000f);
        ((Activity) VideoAudioProcessor.activityContext).runOnUiThread(new ProgressUpdateTask(this, progressValue));
    }
}
