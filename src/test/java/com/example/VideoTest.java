/*
 * Robolectric tests of the ffmpeg load on the home screen and of the engine's job that puts a
 * theme sound onto a recording. startProcessing begins the sound side and opens the progress
 * dialog, mergeWhenReady asks for the merge, and each outcome is read from the
 * UnityPlayer.messages log, the dialog's text and the files left in the storage folder. setUp
 * clears statics that would carry over from an earlier test, and engine() must run before record()
 * because record() writes into the recordings folder that engine() sets. Output streams are
 * checked with ffprobe through HostMedia.run.
 */
package com.example;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.evvario.bridge.VideoAudioProcessor;
import com.example.activity.MyApplication;
import com.example.activity.UnityPlayerActivity;
import com.example.ffmpeg.AppSettings;
import com.example.utils.Logger;
import com.example.utils.TextPrefs;
import com.mbit.introbit.intromaker.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ffmpeg check on the home screen, and the engine's video job through com.evvario.bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostMedia.Extractor.class, HostMedia.Muxer.class})
public class VideoTest {
    // Comes from Host.setUp; folder is Host.storage(), where the job tests expect the finished
    // intro to land and nothing else.
    private Application app;
    private File folder;
    private UnityPlayerActivity host;
    // Null until engine() runs, so record() and every job test call engine() first.
    private File recordings;
    private File audio;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
        HostMedia.install();
        folder = Host.storage();
        // Statics that outlive a test: the bridge's progress animation (a job cut short must not
        // hold back the next one's) and the ffmpeg loader, which keeps the first application.
        reset(VideoAudioProcessor.class, "animationIdle", true);
        reset(VideoAudioProcessor.class, "lastAnimatedProgress", 0f);
        reset(AppSettings.class, "instance", null);
        // Public, so it is set directly; the three fields above are reached by reflection.
        VideoAudioProcessor.elapsedSeconds = 0;
    }

    // Sets a static field by name, private ones included; the null target works only because the
    // field is static, and a wrong name throws NoSuchFieldException out of setUp.
    private static void reset(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @After
    public void tearDown() {
        // Several tests turn this static flag on, so it is put back off to keep it from leaking
        // into the next test.
        Logger.debug = false;
        Host.tearDown();
    }

    /** The engine's host screen, a 2 s recording in its files folder and a 3 s theme sound. */
    private void engine() throws Exception {
        // setup() takes the activity through create, start and resume, so the host screen is live
        // before any job starts.
        host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        recordings = host.getExternalFilesDir(null);
        // The 3 s sound is longer than the 2 s recordings that record() makes.
        audio = HostMedia.tone(new File(recordings, "tune.mp3"), 3);
        // Drops what the activity's start sent, so later lookups see only the job's replies.
        UnityPlayer.messages.clear();
    }

    private File record(String name) throws Exception {
        return HostMedia.video(new File(recordings, name), 2);
    }

    // True when an entry of the form [object, method, argument] has object "addAudio" and the
    // given method, e.g. {"addAudio", "addAudioFail", "0"} matches sent("addAudioFail"). The scan
    // holds the list's lock so it cannot race code that locks the same list to add to it.
    private static boolean sent(String method) {
        synchronized (UnityPlayer.messages) {
            return UnityPlayer.messages.stream().anyMatch(m -> m[0].equals("addAudio") && m[1].equals(method));
        }
    }

    @Test
    public void homeResumeLoadsTheInstalledFfmpeg() throws Exception {
        // The assertions read FFF log lines, so Logger.debug is switched on before home() runs.
        Logger.debug = true;
        // Cleared first so assertNotNull proves home() loaded the settings again.
        MyApplication.appSettings = null;
        Host.home();
        assertNotNull(MyApplication.appSettings);
        assertTrue(ShadowLog.getLogsForTag("FFF").stream().anyMatch(l -> l.msg.startsWith("onSuccess")));
    }

    @Test
    public void withoutTheInstalledBinaryTheEngineIsToldAndTheLoadFails() throws Exception {
        Logger.debug = true;
        // Removes the installed binary, so the load has nothing to run and must fail.
        new File(app.getFilesDir(), "ffmpeg").delete();
        Host.home();
        assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag("FFF").stream().anyMatch(l -> l.msg.startsWith("onFailure"))));
        // The first message the engine receives must be this LoadLib reply.
        assertEquals("LoadLib DownloadCompleted 1", String.join(" ", UnityPlayer.messages.get(0)));
    }

    @Test
    public void anUnsupportedCpuIsToldAndTheInstallStillEnds() throws Exception {
        Logger.debug = true;
        // An ABI list with only mips; the test expects the device_not_support toast and a failed
        // load.
        ShadowBuild.setSupportedAbis(new String[]{"mips"});
        new File(app.getFilesDir(), "ffmpeg").delete();
        Host.home();
        assertTrue(Host.waitFor(() -> ShadowLog.getLogsForTag("FFF").stream().anyMatch(l -> l.msg.startsWith("onFailure"))));
        assertEquals(app.getString(R.string.device_not_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordingGetsTheSoundWithProgressInTheChosenLanguage() throws Exception {
        // The key is used as spelled; the Spanish choice is what makes the wait message at the end
        // come out in Spanish.
        TextPrefs.getInstance(app).putString("pref_key_selected_langugae", "Spanish");
        engine();
        File video = record("intro_1.mp4");
        VideoAudioProcessor.startProcessing(host, audio.getPath(), recordings.getPath(), "intro_1.mp4");
        // The latest dialog is the progress dialog that startProcessing opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView progress = dialog.findViewById(R.id.tv_progress_msg);
        assertTrue(Host.waitFor(() -> progress.getText().toString().endsWith("%")));
        List<Float> shown = new ArrayList<>();
        // Samples at most 10 readings, moving the main looper 1 s between them, and stops once the
        // text no longer ends in "%".
        for (int i = 0; i < 10 && progress.getText().toString().endsWith("%"); i++) {
            shown.add(Float.parseFloat(progress.getText().toString().replace("%", "")));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // At least two readings, the second above the first; the list is printed if it fails.
        assertTrue(shown.toString(), shown.size() >= 2 && shown.get(1) > shown.get(0));
        // Once the percentages end, the text turns to the wait message while the dialog stays
        // open.
        assertEquals("por favor espere unos segundos,\nsu introducción casi lista!", progress.getText().toString());
        assertTrue(dialog.isShowing());
        // The merge is asked for only after the sound is ready.
        assertTrue(Host.waitFor(() -> MyApplication.isAudioReady));

        VideoAudioProcessor.mergeWhenReady(recordings.getPath(), "intro_1.mp4");
        assertTrue(Host.waitFor(() -> sent("addAudioSuccess")));
        File intro = new File(folder, "intro_1.mp4");
        // The mp3 reaches the intro as the AAC that ffmpeg converted it to.
        String streams = HostMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_name,codec_type", "-of", "csv=p=0", intro.getPath());
        assertEquals("h264,video\naac,audio\n", streams);
        // The source recording is gone after a merge that worked, and the folder holds only the
        // intro.
        assertFalse(video.exists());
        assertEquals("[intro_1.mp4]", List.of(folder.list()).toString());
    }

    @Test
    public void eachRecordingIsAJobOfItsOwnWhenTheVideoIsReadyFirst() throws Exception {
        engine();
        // Two jobs in turn, each merged at once after startProcessing, which is the case where the
        // video is ready before the sound.
        for (String name : new String[]{"intro_1.mp4", "intro_2.mp4"}) {
            record(name);
            // Cleared per job, so sent() sees only this recording's reply and not the one before
            // it.
            UnityPlayer.messages.clear();
            VideoAudioProcessor.startProcessing(host, audio.getPath(), recordings.getPath(), name);
            VideoAudioProcessor.mergeWhenReady(recordings.getPath(), name);
            assertTrue(name, Host.waitFor(() -> sent("addAudioSuccess")));
            assertTrue(new File(folder, name).length() > 0);
        }
    }

    @Test
    public void anUnreadableRecordingIsReportedAndKept() throws Exception {
        engine();
        File video = new File(recordings, "intro_1.mp4");
        // Bytes that no media reader can parse, standing as the recording.
        Files.write(video.toPath(), "not a video".getBytes());
        VideoAudioProcessor.startProcessing(host, audio.getPath(), recordings.getPath(), "intro_1.mp4");
        assertTrue(Host.waitFor(() -> MyApplication.isAudioReady));
        VideoAudioProcessor.mergeWhenReady(recordings.getPath(), "intro_1.mp4");
        assertTrue(Host.waitFor(() -> sent("addAudioFail")));
        // Waits for the file at MyApplication.pendingText to be gone before reading the last
        // message.
        Host.waitFor(() -> !new File(MyApplication.pendingText).exists());
        assertEquals("addAudio addAudioFail 0", String.join(" ", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)));
        assertFalse(sent("addAudioSuccess"));
        // A failed merge keeps the source recording and writes nothing to the storage folder.
        assertTrue(video.exists());
        assertEquals(0, folder.list().length);
    }

    @Test
    public void aSoundFfmpegCannotReadFallsBackAndItsFailureIsReported() throws Exception {
        engine();
        File video = record("intro_1.mp4");
        File noise = new File(recordings, "noise.mp3");
        // Bytes ffmpeg cannot decode, passed as the theme sound.
        Files.write(noise.toPath(), "not a sound".getBytes());
        VideoAudioProcessor.startProcessing(host, noise.getPath(), recordings.getPath(), "intro_1.mp4");
        assertTrue(Host.waitFor(() -> MyApplication.isAudioReady));
        // No pending text file is expected on this fallback path.
        assertNull(MyApplication.pendingText);
        VideoAudioProcessor.mergeWhenReady(recordings.getPath(), "intro_1.mp4");
        assertTrue(Host.waitFor(() -> sent("addAudioFail")));
        assertFalse(sent("addAudioSuccess"));
        assertTrue(video.exists());
    }

    @Test
    public void aSoundWithoutAnAudioTrackIsReportedAndTheRecordingKept() throws Exception {
        engine();
        File video = record("intro_1.mp4");
        File intro = new File(folder, "intro_1.mp4");
        // Calls the mux directly, with a silent 2 s video as the sound source, so the sound input
        // has no audio track.
        VideoAudioProcessor.muxAudioIntoVideo(video.getPath(), record("silent.mp4").getPath(), intro.getPath());
        assertEquals("addAudio addAudioFail 0", String.join(" ", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)));
        assertFalse(sent("addAudioSuccess"));
        // No intro file may be left behind after the failure.
        assertFalse(intro.exists());
    }
}
