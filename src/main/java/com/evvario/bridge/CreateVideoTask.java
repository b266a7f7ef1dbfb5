/*
 * Prepares the audio half of an audio-and-video merge on a worker thread. It measures the source
 * audio, posts the start of the progress timer to the UI thread, rewrites the audio with ffmpeg
 * into a timestamped .m4a file, and checks that the copy has a playable duration. It passes its
 * state to VideoAudioProcessor through that class's static fields and coordinates with
 * mergeWhenReady through the ready and merge flags on MyApplication. If the video side is already
 * marked ready, the merge runs here. Otherwise it is left to mergeWhenReady, which uses
 * pendingText when it is set and the stored ffmpeg command when it is null.
 */
package com.evvario.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.example.activity.MyApplication;
import com.example.ffmpeg.AbiFileNames;
import com.example.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;

final class CreateVideoTask implements Runnable {
    final String videoDir;
    final String videoName;
    final Context context;
    final String audioPath;
    /**
     * Length of the source audio in ms, 0 when measuring fails. It is assigned before
     * StartTimerTask is posted, so the timer reads the measured value.
     */
    int durationMs;

    CreateVideoTask(String videoDir, String videoOutputPath, Context context, String audioPath) {
        this.videoDir = videoDir;
        this.videoName = videoOutputPath;
        this.context = context;
        this.audioPath = audioPath;
        durationMs = 0;
    }

    @Override
    public void run() {
        try {
            VideoAudioProcessor.progressState = 0;
            String videoInputPath = videoDir + File.separator + videoName;
            String videoOutputPath = MyApplication.appDirectoryPath + File.separator + videoName;
            VideoAudioProcessor.activityContext = context;
            VideoAudioProcessor.audioInputPath = audioPath;

            try {
                // Attempt to retrieve the duration of the audio file.
                durationMs = VideoAudioProcessor.getMediaDuration(VideoAudioProcessor.audioInputPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            ((Activity) VideoAudioProcessor.activityContext).runOnUiThread(new StartTimerTask(this));
            int elapsedMs = durationMs;
            Logger.logDebug("VideoTime", "Calculate Video Duretion: " + elapsedMs);

            String outputAudioPath = MyApplication.appDirectoryPath + File.separator + "cut_" + System.currentTimeMillis() + "_audio.m4a";
            // runFfmpeg parses progress only while this is 1. Nothing later in the job resets it,
            // so the fallback command in mergeWhenReady is parsed too.
            VideoAudioProcessor.progressState = 1;

            // Convert the duration from ms to seconds.
            int elapsedSeconds = elapsedMs / 1000;
            Logger.logDebug("VideoTime", "Audio input : " + VideoAudioProcessor.audioInputPath);

            // Integer division drops the fraction first: 7500 ms gives 7, and parseProgress then
            // divides ffmpeg's time= seconds by 7.
            VideoAudioProcessor.totalSeconds = elapsedSeconds;


            String[] cutAudioCommand = {AbiFileNames.getFfmpegPath(VideoAudioProcessor.activityContext), "-i", VideoAudioProcessor.audioInputPath, outputAudioPath};
            // Kept for the fallback in mergeWhenReady, which pairs the video with the original
            // audio rather than the cut copy; -shortest ends the output with the shorter input.
            VideoAudioProcessor.ffmpegCommand = new String[]{AbiFileNames.getFfmpegPath(VideoAudioProcessor.activityContext), "-i", videoInputPath, "-i", audioPath, "-qscale", "0", "-shortest", videoOutputPath};
            VideoAudioProcessor.runFfmpeg(cutAudioCommand, false);

            try {
                VideoAudioProcessor.audioDurationSec = VideoAudioProcessor.getMediaDuration(outputAudioPath);
                VideoAudioProcessor.audioDurationSec = VideoAudioProcessor.audioDurationSec / 1000f;
                Logger.logDebug("FFmpeg", "is Ready Audio : " + VideoAudioProcessor.audioDurationSec);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (VideoAudioProcessor.audioDurationSec > 0) {
                Logger.logDebug("FFmpeg", "Audio Codec Support");
                MyApplication.isAudioReady = true;
                MyApplication.pendingText = outputAudioPath;

                if (MyApplication.isVideoReady) {
                    // Set before merging so that mergeWhenReady, checking it afterwards, does not
                    // merge a second time.
                    if (!MyApplication.isMergeStarted) {
                        MyApplication.isMergeStarted = true;
                        VideoAudioProcessor.muxAudioIntoVideo(videoInputPath, outputAudioPath, videoOutputPath);
                        // Delete temporary files if outputs exist.
                        if (new File(videoOutputPath).exists()) {
                            new File(videoInputPath).delete();
                        }
                        if (new File(outputAudioPath).exists()) {
                            new File(outputAudioPath).delete();
                        }
                    }
                } else {
                    Logger.logDebug("VideoTime", "Video Not Ready");
                }
            } else {
                Logger.logDebug("FFmpeg", "Audio Codec Not Support");
                // A null pendingText makes mergeWhenReady run the stored ffmpegCommand; audio is
                // still marked ready so that path can run.
                MyApplication.pendingText = null;
                MyApplication.isAudioReady = true;
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");
        }
    }
}
