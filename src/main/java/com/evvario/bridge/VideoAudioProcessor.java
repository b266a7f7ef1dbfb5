/*
 * Coordinates adding an audio track to a recorded video and shows progress while that happens.
 * startProcessing resets the job flags, shows a progress dialog the user cannot cancel, and runs
 * CreateVideoTask, which cuts the audio with ffmpeg. mergeWhenReady marks the video side ready on
 * its own thread, and whichever side finds both ready performs the merge. The merge copies samples
 * with MediaMuxer, or, when the cut audio has no duration, runs the stored ffmpeg command instead.
 * Progress on screen comes from a one-second countdown over the audio length and is animated into
 * the dialog's text, while ffmpeg's time= output is parsed but only logged. Results reach Unity as
 * addAudioSuccess or addAudioFail, and the shared state is held in static fields read by several
 * threads.
 */
package com.evvario.bridge;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaMuxer;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.example.activity.MyApplication;
import com.example.ffmpeg.ProcessUtils;
import com.example.utils.TextPrefs;
import com.example.utils.Logger;
import com.example.utils.ui.AppInitializer;
import com.mbit.introbit.intromaker.R;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VideoAudioProcessor {

    // ─────────────────────────── Constants ───────────────────────────
    private static File tempDir = new File(MyApplication.appDirectory.getAbsolutePath(), ".tempVideo");
    private static File inputTextFile = new File(tempDir, "input.txt");
    private static File inputAudioFile = new File(tempDir, "input.mp3");
    private static File tempAudioFile = new File(tempDir, "temp.mp3");

    public static float MS_PER_MINUTE = 60000f ;
    public static float MS_PER_SECOND = 1000f ;

    static final float[] startColor = new float[3];
    static final float[] endColor = new float[3];
    static final float[] currentColor = new float[3];
    /**
     * Start value of the next animation; it is set to each accepted target as soon as that
     * animation starts.
     */
    static float lastAnimatedProgress = 0;
    /**
     * True while no progress animation is running; animateProgress ignores every call made while
     * it is false.
     */
    static boolean animationIdle = true;
    // ─────────────────────────── Media Processing ───────────────────────────
    static Context activityContext;
    /**
     * Empty until CreateVideoTask fills it. It is run only by the fallback in mergeWhenReady,
     * which requires isAudioReady, and that flag is set after the command is stored.
     */
    static String[] ffmpegCommand = new String[]{};
    /**
     * Either 0 or 1. runFfmpeg parses ffmpeg's stderr for progress only at 1, which
     * CreateVideoTask sets just before cutting the audio.
     */
    static int progressState;
    /**
     * Matches ffmpeg progress text such as time=00:01:05.50, with two digits each for hours,
     * minutes and seconds; the unescaped dot matches any one character before the hundredths.
     */
    static String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Whole seconds of the source audio, used as the denominator in parseProgress; it is 0 when
     * measuring failed.
     */
    static float totalSeconds;
    /**
     * Returned for lines that carry no time= value, so those lines keep the last percentage.
     */
    static float lastParsedProgress = 0;
    // ─────────────────────────── Video Processing Functions ───────────────────────────

    public static void mergeWhenReady( String videoDir, String videoName) {
        // Video side of the handshake with CreateVideoTask; the work runs on a new thread and the
        // caller returns at once. It marks the video ready and merges only if the audio side has
        // finished and no merge has started. Otherwise CreateVideoTask, seeing isVideoReady,
        // merges once its cut audio proves playable.
        new Thread(() -> {
            String videoInputPath = videoDir + File.separator + videoName;
            Logger.logError("createVideo", "is Video Exist : " + new File(videoInputPath).exists());
            // Same input and output paths as CreateVideoTask builds: the input stays in videoDir
            // and the output goes to the app directory under the same name.
            String videoOutputPath = MyApplication.appDirectoryPath + File.separator + videoName;
            // Set before the audio check, so that CreateVideoTask, finishing later, sees the video
            // as ready.
            MyApplication.isVideoReady = true;

            if (MyApplication.isAudioReady) {
                if (!MyApplication.isMergeStarted) {
                    // Set before merging so the audio side skips its own merge.
                    MyApplication.isMergeStarted = true;
                    // Non-null means CreateVideoTask produced a cut audio file with a positive
                    // duration. Null means it did not, and the stored ffmpeg command is used
                    // instead.
                    if (MyApplication.pendingText != null) {
                        Logger.logDebug("FFmpeg", "Simple Demo Call");
                        muxAudioIntoVideo(videoInputPath, MyApplication.pendingText, videoOutputPath);
                        if (new File(videoOutputPath).exists()) {
                            // The recorded video is removed only when the merged output exists; on
                            // failure muxAudioIntoVideo deletes the output, so the source stays.
                            new File(videoInputPath).delete();
                        }
                        if (new File(MyApplication.pendingText).exists()) {
                            new File(MyApplication.pendingText).delete();
                        }
                    } else {
                        // Blocks until ffmpeg exits. Flag true makes each parsed progress line
                        // also log through FlagLogTask; this path reports to Unity itself below
                        // instead of through muxAudioIntoVideo.
                        runFfmpeg(ffmpegCommand, true);
                        Logger.logDebug("FFmpeg", "Complete Execute");
                        elapsedSeconds = 0;
                        // ffmpeg writes no output when it cannot start or fails on its inputs.
                        if (new File(videoOutputPath).exists()) {
                            UnityPlayer.UnitySendMessage("addAudio", "addAudioSuccess", "1");
                        } else {
                            UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");
                        }
                    }
                }
            } else {
                Logger.logDebug("VideoTime", "Audio Not Ready");
            }
        }).start();
    }

    /**
     * Copies samples without re-encoding: track 0 of the video and the first "audio/" track of the
     * audio, into an MPEG-4 file (format 0). A finished file is reported to Unity as
     * addAudioSuccess; any exception is logged, removes the output and is reported as addAudioFail.
     */
    public static void muxAudioIntoVideo(String videoInputFile, String audioInputFile, String destinationFile) {
        // Clears the shared tick counter that the progress timer increments.
        elapsedSeconds = 0;
        Logger.logDebug("FinalStep", "Video Exists : " + new File(videoInputFile).length());
        String videoExists = new File(videoInputFile).exists() ? "Video Exists : " + videoInputFile : "Video Not Exists";
        Logger.logDebug("FinalStep", videoExists);
        try {
            File output = new File(destinationFile);
            // Creates the file empty if it is missing. MediaMuxer then writes to its absolute
            // path, and the failure path below deletes it.
            output.createNewFile();
            String outputPath = output.getAbsolutePath();
            MediaExtractor videoExtractor = new MediaExtractor();
            File videoFile = new File(videoInputFile);
            Logger.logError("CreateVideo", "Video Length : " + videoFile.length());
            // The video is read through a file descriptor over the range 0 to its length; the
            // stream is closed only after both extractors are released.
            FileInputStream inputStream = new FileInputStream(videoFile);
            FileDescriptor fileDescriptor = inputStream.getFD();
            Logger.logDebug("CreateVideo", "FileDescriptor : " + fileDescriptor);
            videoExtractor.setDataSource(fileDescriptor, 0L, videoFile.length());
            MediaExtractor audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(audioInputFile);
            MediaMuxer muxer = new MediaMuxer(outputPath, 0);
            // Track 0 is used as the video track without checking its MIME type; its format
            // becomes the muxer's first track.
            videoExtractor.selectTrack(0);
            int videoTrackIndex = muxer.addTrack(videoExtractor.getTrackFormat(0));
            int audioTrackIndex = 0;
            try {
                android.media.MediaFormat audioFormat = null;
                // Stops at the first track whose MIME type starts with "audio/". With none,
                // audioFormat stays null and addTrack throws.
                for (int index = 0; index < audioExtractor.getTrackCount(); ++index) {
                    if (audioExtractor.getTrackFormat(index).getString("mime").startsWith("audio/")) {
                        audioExtractor.selectTrack(index);
                        audioFormat = audioExtractor.getTrackFormat(index);
                        break;
                    }
                }
                audioTrackIndex = muxer.addTrack(audioFormat);
            } catch (Exception ex) {
                Logger.logDebug("AddSound", "Error on Sound");
                // Without an audio track the merge has failed: reported below as addAudioFail.
                throw ex;
            }
            boolean videoDone = false;
            // Each buffer is 16 MiB (16 * 1024 * 1024 bytes) and is reused for every sample of its
            // track.
            ByteBuffer inputBuffer = ByteBuffer.allocate(16777216);
            ByteBuffer audioBuffer = ByteBuffer.allocate(16777216);
            android.media.MediaCodec.BufferInfo videoBufferInfo = new android.media.MediaCodec.BufferInfo();
            android.media.MediaCodec.BufferInfo audioBufferInfo = new android.media.MediaCodec.BufferInfo();
            // Mode 2 is MediaExtractor.SEEK_TO_CLOSEST_SYNC, which puts both extractors at the
            // sync sample closest to time 0.
            videoExtractor.seekTo(0L, 2);
            audioExtractor.seekTo(0L, 2);
            // start() must come after every addTrack and before any writeSampleData, or MediaMuxer
            // throws.
            muxer.start();
            // All video samples are written before any audio sample. readSampleData puts each
            // sample at byte 100 of the buffer, and BufferInfo.offset 100 tells the muxer where it
            // begins; a negative size marks the end of the track. audioBufferInfo.size is still 0
            // here, so only the end of the video stops this loop.
            while (!videoDone) {
                videoBufferInfo.offset = 100;
                videoBufferInfo.size = videoExtractor.readSampleData(inputBuffer, 100);
                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    videoBufferInfo.size = 0;
                    videoDone = true;
                } else {
                    videoBufferInfo.presentationTimeUs = videoExtractor.getSampleTime();
                    videoBufferInfo.flags = videoExtractor.getSampleFlags();
                    muxer.writeSampleData(videoTrackIndex, inputBuffer, videoBufferInfo);
                    videoExtractor.advance();
                }
            }
            boolean audioDone = false;
            // videoBufferInfo.size was set to 0 when the video loop ended, so only the end of the
            // audio track stops this loop.
            while (!audioDone) {
                audioBufferInfo.offset = 100;
                audioBufferInfo.size = audioExtractor.readSampleData(audioBuffer, 100);
                if (videoBufferInfo.size < 0 || audioBufferInfo.size < 0) {
                    audioBufferInfo.size = 0;
                    audioDone = true;
                } else {
                    audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                    audioBufferInfo.flags = audioExtractor.getSampleFlags();
                    muxer.writeSampleData(audioTrackIndex, audioBuffer, audioBufferInfo);
                    audioExtractor.advance();
                }
            }
            MyApplication.getInstance().clearCache();
            // stop() completes the MPEG-4 file. Success goes to Unity only after every release and
            // close has passed without an exception.
            muxer.stop();
            muxer.release();
            videoExtractor.release();
            audioExtractor.release();
            inputStream.close();
            UnityPlayer.UnitySendMessage("addAudio", "addAudioSuccess", "1");
            // Returning here skips the deletion and failure report below.
            return;
        } catch (IOException ex) {
            ex.printStackTrace();
            Logger.logDebug("AddSound", "Error : " + ex.getMessage());
        } catch (Exception ex) {
            Logger.logDebug("AddSound", "Error2 : " + ex.getMessage());
            ex.printStackTrace();
        }
        // The output was created above; without it the callers keep the source video.
        new File(destinationFile).delete();
        UnityPlayer.UnitySendMessage("addAudio", "addAudioFail", "0");
    }

    // ─────────────────────────── Progress & Dialog Functions ───────────────────────────
    static Dialog progressDialog;
    private static String language;
    static TextView progressText;
    /**
     * Animates the displayed percentage from the last target to the new one over 300 ms, calling
     * updateProgress on every frame. A call made while an animation runs is dropped, not queued.
     * Example: from 25, a call with 30 animates 25 to 30; a call with 35 during those 300 ms is
     * ignored, and the next accepted call starts from 30.
     */
    static synchronized void animateProgress(float targetProgress) {
        if (animationIdle) {
            ValueAnimator colorAnimation = ValueAnimator.ofFloat(lastAnimatedProgress, targetProgress);
            colorAnimation.setDuration(300L);
            colorAnimation.setInterpolator(new LinearInterpolator());
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    currentColor[0] = startColor[0] + ((endColor[0] - startColor[0]) * (float) animator.getAnimatedValue()) / 100f;
                    currentColor[1] = startColor[1] + ((endColor[1] - startColor[1]) * (float) animator.getAnimatedValue()) / 100f;
                    currentColor[2] = startColor[2] + ((endColor[2] - startColor[2]) * (float) animator.getAnimatedValue()) / 100f;
                    // Every frame shows an intermediate value, so a step from 25 to 30 passes
                    // through the numbers between them.
                    updateProgress((Float) animator.getAnimatedValue());
                }
            });

            colorAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    animationIdle = false;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // End and cancel both reopen animateProgress to new targets.
                    animationIdle = true;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    animationIdle = true;
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            colorAnimation.start();
            // Recorded right after start rather than at the end, so a cancelled animation still
            // counts as having reached its target.
            lastAnimatedProgress = targetProgress;
        }
    }
    /**
     * Writes progress into the dialog's text. Values up to 99 are shown as a percentage with two
     * decimals. Above 99, a waiting message is chosen by the language read in showProgressDialog,
     * compared ignoring case, with the English text for any unmatched value. Any exception, such
     * as progressText or language not yet set by showProgressDialog, is caught and printed.
     */
    public static void updateProgress(float progress) {
        try {
            Logger.logDebug("Progress","Progress : "+progress);
            if (progress <= 99) {
                // Two steps: 42.5 becomes "42.50 " under the English locale, so the separator is a
                // dot, and then "42.50 %".
                String progressString = String.format(Locale.ENGLISH, "%.2f ", progress);
                progressString = String.format("%s%%", progressString);
                progressText.setText(progressString);
            } else if (language.equalsIgnoreCase("Hindi")) {
                progressText.setText("\u0915\u0943\u092a\u092f\u093e \u0915\u0941\u091b \u0938\u0947\u0915\u0902\u0921 \u092a\u094d\u0930\u0924\u0940\u0915\u094d\u0937\u093e \u0915\u0930\u0947\u0902, \n \u0906\u092a\u0915\u093e \u092a\u0930\u093f\u091a\u092f \u0932\u0917\u092d\u0917 \u0924\u0948\u092f\u093e\u0930 \u0939\u0948!");
            }else if (language.equalsIgnoreCase("Bhojapuri")) {
                progressText.setText("\u0915\u0943\u092a\u092f\u093e \u0915\u0941\u091b \u0938\u0947\u0915\u0902\u0921 \u092a\u094d\u0930\u0924\u0940\u0915\u094d\u0937\u093e \u0915\u0930\u0947\u0902,\n \u0906\u092a\u0915\u093e \u092a\u0930\u093f\u091a\u092f \u0932\u0917\u092d\u0917 \u0924\u0948\u092f\u093e\u0930 \u0939\u0948!");
            } else if (language.equalsIgnoreCase("Punjabi")) {
                progressText.setText("\u0a15\u0a3f\u0a30\u0a2a\u0a3e \u0a15\u0a30\u0a15\u0a47 \u0a15\u0a41\u0a1d \u0a38\u0a15\u0a3f\u0a70\u0a1f \u0a09\u0a21\u0a40\u0a15 \u0a15\u0a30\u0a4b, int\n\u0a24\u0a41\u0a39\u0a3e\u0a21\u0a40 \u0a2d\u0a42\u0a2e\u0a3f\u0a15\u0a3e \u0a32\u0a17\u0a2d\u0a17 \u0a24\u0a3f\u0a06\u0a30 \u0a39\u0a48!");
            } else if (language.equalsIgnoreCase("Marathi")) {
                progressText.setText("\u0915\u0943\u092a\u092f\u093e \u0915\u093e\u0939\u0940 \u0938\u0947\u0915\u0902\u0926 \u092a\u094d\u0930\u0924\u0940\u0915\u094d\u0937\u093e \u0915\u0930\u093e,\n\u0906\u092a\u0932\u093e \u092a\u0930\u093f\u091a\u092f \u091c\u0935\u0933\u091c\u0935\u0933 \u0924\u092f\u093e\u0930 \u0906\u0939\u0947!");
            } else if (language.equalsIgnoreCase("Gujarati")) {
                progressText.setText("\u0a95\u0ac3\u0aaa\u0abe \u0a95\u0ab0\u0ac0 \u0aa5\u0acb\u0aa1\u0ac0\u0a95 \u0ab8\u0ac7\u0a95\u0a82\u0aa1 \u0ab0\u0abe\u0ab9 \u0a9c\u0ac1\u0a93,\n\u0aa4\u0aae\u0abe\u0ab0\u0ac1\u0a82 \u0aaa\u0acd\u0ab0\u0ab8\u0acd\u0aa4\u0abe\u0ab5\u0aa8\u0abe \u0ab2\u0a97\u0aad\u0a97 \u0aa4\u0ac8\u0aaf\u0abe\u0ab0 \u0a9b\u0ac7!");
            } else if (language.equalsIgnoreCase("Tamil")) {
                progressText.setText("\u0ba4\u0baf\u0bb5\u0bc1\u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b9a\u0bbf\u0bb2 \u0ba8\u0bca\u0b9f\u0bbf\u0b95\u0bb3\u0bcd \u0b95\u0bbe\u0ba4\u0bcd\u0ba4\u0bbf\u0bb0\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd,\n\u0b89\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0b85\u0bb1\u0bbf\u0bae\u0bc1\u0b95\u0bae\u0bcd \u0b95\u0bbf\u0b9f\u0bcd\u0b9f\u0ba4\u0bcd\u0ba4\u0b9f\u0bcd\u0b9f \u0ba4\u0baf\u0bbe\u0bb0\u0bbe\u0b95 \u0b89\u0bb3\u0bcd\u0bb3\u0ba4\u0bc1!");
            } else if (language.equalsIgnoreCase("Telugu")) {
                progressText.setText("\u0c26\u0c2f\u0c1a\u0c47\u0c38\u0c3f \u0c15\u0c4a\u0c28\u0c4d\u0c28\u0c3f \u0c38\u0c46\u0c15\u0c28\u0c4d\u0c32\u0c2a\u0c3e\u0c1f\u0c41 \u0c35\u0c47\u0c1a\u0c3f \u0c09\u0c02\u0c21\u0c02\u0c21\u0c3f,\n\u0c2e\u0c40 \u0c2a\u0c30\u0c3f\u0c1a\u0c2f\u0c02 \u0c26\u0c3e\u0c26\u0c3e\u0c2a\u0c41 \u0c38\u0c3f\u0c26\u0c4d\u0c27\u0c02\u0c17\u0c3e \u0c09\u0c02\u0c26\u0c3f!");
            } else if (language.equalsIgnoreCase("Kannada")) {
                progressText.setText("\u0ca6\u0caf\u0cb5\u0cbf\u0c9f\u0ccd\u0c9f\u0cc1 \u0c95\u0cc6\u0cb2\u0cb5\u0cc1 \u0cb8\u0cc6\u0c95\u0cc6\u0c82\u0ca1\u0cc1\u0c97\u0cb3 \u0c95\u0cbe\u0cb2 \u0c95\u0cbe\u0caf\u0cbf\u0cb0\u0cbf,\n\u0ca8\u0cbf\u0cae\u0ccd\u0cae \u0caa\u0cb0\u0cbf\u0c9a\u0caf \u0cac\u0cb9\u0cc1\u0ca4\u0cc7\u0c95 \u0cb8\u0cbf\u0ca6\u0ccd\u0ca7\u0cb5\u0cbe\u0c97\u0cbf\u0ca6\u0cc6!");
            } else if (language.equalsIgnoreCase("Malayalam")) {
                progressText.setText("\u0d15\u0d41\u0d31\u0d1a\u0d4d\u0d1a\u0d4d \u0d28\u0d3f\u0d2e\u0d3f\u0d37\u0d19\u0d4d\u0d19\u0d7e \u0d15\u0d3e\u0d24\u0d4d\u0d24\u0d3f\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15,\n\u0d28\u0d3f\u0d19\u0d4d\u0d19\u0d33\u0d41\u0d1f\u0d46 \u0d06\u0d2e\u0d41\u0d16\u0d02 \u0d0f\u0d15\u0d26\u0d47\u0d36\u0d02 \u0d24\u0d2f\u0d4d\u0d2f\u0d3e\u0d31\u0d3e\u0d23\u0d4d!");
            } else if (language.equalsIgnoreCase("Arabic")) {
                progressText.setText("\u0627\u0644\u0631\u062c\u0627\u0621 \u0627\u0644\u0627\u0646\u062a\u0638\u0627\u0631 \u0628\u0636\u0639 \u062b\u0648\u0627\u0646 \u060c \n \u0645\u0642\u062f\u0645\u0629 \u062c\u0627\u0647\u0632\u0629 \u062a\u0642\u0631\u064a\u0628\u064b\u0627!");
            } else if (language.equalsIgnoreCase("Spanish")) {
                progressText.setText("por favor espere unos segundos,\nsu introducción casi lista!");
            } else if (language.equalsIgnoreCase("Portuguese")) {
                progressText.setText("aguarde alguns segundos,\n sua introdução está quase pronta!");
            } else if (language.equalsIgnoreCase("French")) {
                progressText.setText("veuillez patienter quelques secondes,\n votre intro est presque prête!");
            } else if (language.equalsIgnoreCase("Korean")) {
                progressText.setText("몇 초 정도 기다려주세요.\n 소개가 거의 준비되었습니다!");
            } else if (language.equalsIgnoreCase("Malay")) {
                progressText.setText("sila tunggu beberapa saat,\n anda hampir siap!");
            } else if (language.equalsIgnoreCase("Nepali")) {
                progressText.setText("\u0915\u0943\u092a\u092f\u093e \u0915\u0947\u0939\u093f \u0938\u0947\u0915\u0947\u0928\u094d\u0921 \u092a\u0930\u094d\u0916\u0928\u0941\u0939\u094b\u0938\u094d, \n \u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0908\u0928\u094d\u091f\u094d\u0930\u0941 \u0932\u0917\u092d\u0917 \u0924\u092f\u093e\u0930 \u091b!");
            } else if (language.equalsIgnoreCase("Ukraine")) {
                progressText.setText("зачекайте кілька секунд, \n ваш вступ майже готовий!");
            } else
                progressText.setText("please wait few seconds,\n your intro almost ready!");
            // Runs after every text change, so once per animation frame.
            AppInitializer.applyStyle(activityContext,  progressText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing when no dialog has been created or it is already hidden.
     */
    public static void dismissDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }
    /**
     * Builds a new dialog on each call and stores it, with its progress text view, in the static
     * fields that updateProgress and dismissDialog use; startProcessing posts it to the UI thread.
     * The language is read once here and kept for updateProgress. Any exception is printed, and
     * since show is the last step, the dialog is then not shown.
     */
    public static void showProgressDialog(Context context) {
        try {
            // Defaults to "English" when nothing is stored; any value not matched below gets the
            // English texts.
            language = TextPrefs.getInstance(context).getString("pref_key_selected_langugae", "English");
            progressDialog = new Dialog(context, com.mbit.introbit.intromaker.R.style.DialogTheme_dark);
            progressDialog.setContentView(R.layout.auto_crop_dialog);
            // The back key cannot close it; it stays until dismissed in code.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // API 12 to 18 and API 19 and above get different system UI settings, because
            // SYSTEM_UI_FLAG_IMMERSIVE exists only from API 19.
            if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
                progressDialog.getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(View.GONE);
            } else if (Build.VERSION.SDK_INT >= 19) {
                progressDialog
                        .getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
            progressText = progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_progress_msg);
            TextView stayHere = progressDialog.findViewById(R.id.tv_stay_here_msg);
            stayHere.setVisibility(View.VISIBLE);
            if (language.equalsIgnoreCase("Hindi")) {
                ((TextView) progressDialog.findViewById(R.id.tv_msg)).setText("\u0938\u0902\u0917\u0940\u0924 \u0915\u094b \u092e\u0939\u0938\u0942\u0938 \u0915\u0930\u0928\u093e");
                stayHere.setText("\u0915\u0943\u092a\u092f\u093e \u092a\u094d\u0930\u0924\u0940\u0915\u094d\u0937\u093e \u0915\u0930\u0947\u0902! \u091c\u092c\u0915\u093f \u0906\u092a\u0915\u093e \u092a\u0930\u093f\u091a\u092f \u0924\u0948\u092f\u093e\u0930 \u0939\u0948");
            } else if (language.equalsIgnoreCase("Bhojapuri")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("\u0938\u0902\u0917\u0940\u0924 \u0915\u094b \u092e\u0939\u0938\u0942\u0938 \u0915\u0930\u0928\u093e");
                stayHere.setText("\u0915\u0943\u092a\u092f\u093e \u092a\u094d\u0930\u0924\u0940\u0915\u094d\u0937\u093e \u0915\u0930\u0947\u0902! \u091c\u092c\u0915\u093f \u0906\u092a\u0915\u093e \u092a\u0930\u093f\u091a\u092f \u0924\u0948\u092f\u093e\u0930 \u0939\u0948");
            } else if (language.equalsIgnoreCase("Punjabi")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("\u0a38\u0a70\u0a17\u0a40\u0a24 \u0a2e\u0a39\u0a3f\u0a38\u0a42\u0a38 \u0a15\u0a30\u0a4b");
                stayHere.setText("\u0a15\u0a4d\u0a30\u0a3f\u0a2a\u0a3e \u0a15\u0a30\u0a15\u0a47 \u0a09\u0a21\u0a40\u0a15 \u0a15\u0a30\u0a4b! \u0a1c\u0a26\u0a4b\u0a02 \u0a15\u0a3f \u0a24\u0a41\u0a39\u0a3e\u0a21\u0a3e \u0a07\u0a70\u0a1f\u0a30\u0a4b \u0a24\u0a3f\u0a06\u0a30 \u0a39\u0a48");
            } else if (language.equalsIgnoreCase("Marathi")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("\u0938\u0902\u0917\u0940\u0924 \u0935\u093e\u091f\u0924\u0947");
                stayHere.setText("\u0915\u0943\u092a\u092f\u093e \u0925\u093e\u0902\u092c\u093e! \u0906\u092a\u0932\u093e \u092a\u0930\u093f\u091a\u092f \u0938\u091c\u094d\u091c \u0905\u0938\u0924\u093e\u0928\u093e");
            } else if (language.equalsIgnoreCase("Gujarati")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("\u0ab8\u0a82\u0a97\u0ac0\u0aa4 \u0ab2\u0abe\u0a97\u0ac7 \u0a9b\u0ac7");
                stayHere.setText("\u0aae\u0ab9\u0ac7\u0ab0\u0aac\u0abe\u0aa8\u0ac0 \u0a95\u0ab0\u0ac0 \u0ab0\u0abe\u0ab9 \u0a9c\u0ac1\u0ab5\u0acb! \u0a9c\u0acd\u0aaf\u0abe\u0ab0\u0ac7 \u0aa4\u0aae\u0abe\u0ab0\u0ac1\u0a82 \u0aaa\u0acd\u0ab0\u0ab8\u0acd\u0aa4\u0abe\u0ab5\u0aa8\u0abe \u0aa4\u0ac8\u0aaf\u0abe\u0ab0 \u0a9b\u0ac7");
            } else if (language.equalsIgnoreCase("Tamil")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("\u0b87\u0b9a\u0bc8\u0baf\u0bc8 \u0b89\u0ba3\u0bb0\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd");
                stayHere.setText("\u0ba4\u0baf\u0bb5\u0bc1\u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bc1 \u0b95\u0bbe\u0ba4\u0bcd\u0ba4\u0bbf\u0bb0\u0bc1\u0b99\u0bcd\u0b95\u0bb3\u0bcd! \u0b89\u0b99\u0bcd\u0b95\u0bb3\u0bcd \u0b85\u0bb1\u0bbf\u0bae\u0bc1\u0b95\u0bae\u0bcd \u0ba4\u0baf\u0bbe\u0bb0\u0bbe\u0b95 \u0b87\u0bb0\u0bc1\u0b95\u0bcd\u0b95\u0bc1\u0bae\u0bcd\u0baa\u0bcb\u0ba4\u0bc1");

            } else if (language.equalsIgnoreCase("Telugu")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("\u0c38\u0c02\u0c17\u0c40\u0c24\u0c02 \u0c05\u0c28\u0c41\u0c2d\u0c42\u0c24\u0c3f");
                stayHere.setText("\u0c26\u0c2f\u0c1a\u0c47\u0c38\u0c3f \u0c35\u0c47\u0c1a\u0c3f \u0c09\u0c02\u0c21\u0c02\u0c21\u0c3f! \u0c2e\u0c40 \u0c09\u0c2a\u0c4b\u0c26\u0c4d\u0c18\u0c3e\u0c24\u0c02 \u0c38\u0c3f\u0c26\u0c4d\u0c27\u0c02\u0c17\u0c3e \u0c09\u0c02\u0c26\u0c3f");

            } else if (language.equalsIgnoreCase("Kannada")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("\u0cb8\u0c82\u0c97\u0cc0\u0ca4\u0cb5\u0ca8\u0ccd\u0ca8\u0cc1 \u0c85\u0ca8\u0cc1\u0cad\u0cb5\u0cbf\u0cb8\u0cbf");
                stayHere.setText("\u0ca6\u0caf\u0cae\u0cbe\u0ca1\u0cbf \u0ca8\u0cbf\u0cb0\u0cbf\u0cd5\u0c95\u0ccd\u0cb7\u0cbf\u0cb8\u0cbf! \u0ca8\u0cbf\u0cae\u0ccd\u0cae \u0caa\u0cb0\u0cbf\u0c9a\u0caf \u0cb8\u0cbf\u0ca6\u0ccd\u0ca7\u0cb5\u0cbe\u0c97\u0cbf\u0ca6\u0ccd\u0ca6\u0cb0\u0cc2");

            } else if (language.equalsIgnoreCase("Malayalam")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("\u0d38\u0d02\u0d17\u0d40\u0d24\u0d02 \u0d05\u0d28\u0d41\u0d2d\u0d35\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d15");
                stayHere.setText("\u0d15\u0d3e\u0d24\u0d4d\u0d24\u0d3f\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d42! \u0d28\u0d3f\u0d19\u0d4d\u0d19\u0d33\u0d41\u0d1f\u0d46 \u0d06\u0d2e\u0d41\u0d16\u0d02 \u0d24\u0d2f\u0d4d\u0d2f\u0d3e\u0d31\u0d3e\u0d2f\u0d3f\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d41\u0d2e\u0d4d\u0d2a\u0d4b\u0d7e");

            } else if (language.equalsIgnoreCase("Arabic")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("\u0623\u0634\u0639\u0631 \u0628\u0627\u0644\u0645\u0648\u0633\u064a\u0642\u0649");
                stayHere.setText("\u0627\u0631\u062c\u0648\u0643 \u0627\u0646\u062a\u0638\u0631! \u0628\u064a\u0646\u0645\u0627 \u0645\u0642\u062f\u0645\u0629 \u0627\u0644\u062e\u0627\u0635 \u0628\u0643 \u062c\u0627\u0647\u0632");

            } else if (language.equalsIgnoreCase("Spanish")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("Siente la musica");
                stayHere.setText("¡Por favor espera! Mientras tu introducción está lista");
            } else if (language.equalsIgnoreCase("Portuguese")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("Sinta a música");
                stayHere.setText("Por favor, espere! Enquanto sua introdução estiver pronta");
            } else if (language.equalsIgnoreCase("French")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("Ressens la musique");
                stayHere.setText("S'il vous plaît, attendez! Pendant que votre introduction est prête");
            } else if (language.equalsIgnoreCase("Korean")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("음악을 느끼다");
                stayHere.setText("기다려주세요! 소개가 준비되는 동안");
            } else if (language.equalsIgnoreCase("Malay")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("Rasa Muzik");
                stayHere.setText("Sila tunggu! Walaupun Intro Anda Sedia");
            } else if (language.equalsIgnoreCase("Nepali")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("\u0938\u0902\u0917\u0940\u0924 \u092e\u0939\u0938\u0941\u0938 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d");
                stayHere.setText("\u0915\u0943\u092a\u092f\u093e \u092a\u0930\u094d\u0916\u0928\u0941\u0939\u094b\u0938\u094d! \u091c\u092c\u0915\u093f \u0924\u092a\u093e\u0908\u0902\u0915\u094b \u092a\u0930\u093f\u091a\u092f \u0924\u092f\u093e\u0930 \u091b");
            } else if (language.equalsIgnoreCase("Ukraine")) {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("Відчуй музику");
                stayHere.setText("Будь ласка, зачекайте! Поки ваш Intro готовий");
            } else {
                ((TextView) progressDialog.findViewById(com.mbit.introbit.intromaker.R.id.tv_msg)).setText("Feel The Music");
                stayHere.setText("Please Wait! While Your Intro is Ready");
            }
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * context must be an Activity because of the cast. The dialog is posted to the UI thread and
     * the work runs on a new thread. videoPath becomes the video directory and outputName the file
     * name.
     */
    public static void startProcessing(Context context, String audioPath, String videoPath, String outputName) {
        Logger.logDebug("VideoTime","audioInput default  :"+audioPath);
        Logger.logDebug("VideoTime","videoInput1 default  :"+videoPath);
        Logger.logDebug("VideoTime","output1 default  :"+outputName);
        // Each recording is a new job: the last one's ready and merge flags must not carry over.
        MyApplication.isAudioReady = MyApplication.isVideoReady = MyApplication.isMergeStarted = false;
        ((Activity) context).runOnUiThread(() -> showProgressDialog(context));
        // The worker starts without waiting for the dialog posted above, so the two run
        // concurrently.
        new Thread(new CreateVideoTask(videoPath, outputName, context, audioPath)).start();
    }
    // ─────────────────────────── Audio Processing Functions ───────────────────────────
    public static int elapsedSeconds = 0;
    /**
     * Length of the cut audio in seconds. A value above 0 means MediaPlayer could open the file,
     * which decides between the muxer and the ffmpeg fallback.
     */
    static float audioDurationSec = 0;
    public static String audioInputPath;
    /**
     * Assigned by StartTimerTask on the UI thread.
     */
    public static CountDownTimer countDownTimer;

    /**
     * Opens the path as a Uri with MediaPlayer only to read its length in milliseconds, then
     * releases the player. A null player from create, or any exception, gives 0, which
     * CreateVideoTask treats as a failed measurement or an unplayable cut file.
     */
    static int getMediaDuration(String uriString) {
        try {
            // Needs activityContext, which CreateVideoTask sets before each call.
            MediaPlayer mp = MediaPlayer.create(activityContext, Uri.parse(uriString));
            if (mp != null) {
                int durationMs = mp.getDuration();
                mp.release();
                return durationMs;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Runs ffmpeg as a child process and blocks until ProcessUtils reports it finished, reading
     * stderr line by line, where ffmpeg writes its log and time= progress. Reading the stream also
     * keeps the pipe from filling up and stalling the process. While progressState is 1, each line
     * is parsed, the percentage logged, and a FlagLogTask posted. An IOException, such as one from
     * exec when the binary is missing, is logged. The process, null if exec failed, goes to
     * ProcessUtils.destroyProcess in every case.
     */
    static void runFfmpeg(String[] cmd, boolean flag) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            while (!ProcessUtils.isProcessFinished(process)) {
                // A new reader is built on each outer pass; the inner loop reads until the stream
                // ends.
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    Logger.logDebug("FFmpeg", "line : " + line);
                    if (progressState == 1) {
                        float progress = parseProgress(line);
                        Logger.logDebug("FFmpeg", String.format(Locale.ENGLISH, "%.2f", progress));
                        ((Activity) activityContext).runOnUiThread(new FlagLogTask(flag));
                    }
                }
            }
            Logger.logDebug("FFmpeg", "Process Complete");
        } catch (IOException e) {
            Logger.logDebug("FFmpeg", "FFmpeg Error : " + e.getMessage());
            e.printStackTrace();
        } finally {
            ProcessUtils.destroyProcess(process);
        }
    }

    /**
     * Turns the last time= value in a line into a percentage of totalSeconds and remembers it.
     * Empty lines and lines without "time=" return the previous value. A line with "time=" that
     * the pattern does not match yields and stores 0. Example: time=00:01:05.50 is 0 * 3600 + 1 *
     * 60 + 5.50 = 65.5 s, and with totalSeconds 131 that gives 65.5 * 100 / 131 = 50.0. With
     * totalSeconds 0 the float division gives Infinity, or NaN at time zero.
     */
    private static float parseProgress(String line) {
        float progress = 0;
        Pattern pattern = Pattern.compile(timePattern);
        Matcher matcher = pattern.matcher(line);
        if (TextUtils.isEmpty(line)) {
            return lastParsedProgress;
        }
        if (!line.contains("time=")) {
            return lastParsedProgress;
        }
        // When one line holds several matches, the last one sets the result.
        while (matcher.find()) {
            String inputLine = matcher.group();
            // Takes the text after '=', such as 00:01:05.50, and splits it into hours, minutes and
            // seconds; Float.valueOf keeps the fractional seconds.
            String timeString = inputLine.substring(inputLine.lastIndexOf('=') + 1);
            String[] timeComponents = timeString.split(":");
            float seconds = Float.valueOf(timeComponents[0]) * 3600 + Float.valueOf(timeComponents[1]) * 60 + Float.valueOf(timeComponents[2]);
            progress = seconds * 100 / totalSeconds;
        }
        lastParsedProgress = progress;
        return lastParsedProgress;
    }
}
