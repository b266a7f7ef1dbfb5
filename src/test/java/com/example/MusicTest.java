/*
 * Exercises the online sound screen against Host's stub server, and the local music screen against
 * audio files written to external storage, both opened as the engine would open them. Online tests
 * choose which server answers by assigning APIClient.baseUrl between steps, and seed the offline
 * cache and its load time through cache(). They then check rows, toasts, files on disk, the result
 * intent and what reaches UnityPlayer.messages. Local tests start the pager with a video_time
 * extra and wait for its loading overlay to hide. They then find the folder page that lists a song
 * and drive playback, the range control and the cut written as temp.mp3.
 */
package com.example;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.activity.LocalMusicPagerActivity;
import com.example.activity.OnlineSongActivity;
import com.example.adapter.LocalMusicAdapter;
import com.example.audio.AudioPlayer;
import com.example.retrofit.APIClient;
import com.example.songlist.LocalMusicFragment;
import com.example.songlist.OnlineSongFragment;
import com.example.utils.DownloadConfig;
import com.example.utils.OfflineJsonStore;
import com.example.utils.TextPrefs;
import com.example.view.PlayMusicControllerView;
import com.mbit.introbit.intromaker.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Online music (OnlineSongActivity) and local music (LocalMusicPagerActivity), as the engine opens them. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private Application app;
    /**
     * The folder the online screen downloads into; tests put whole or partial sound files here
     * before the screen opens.
     */
    private File downloads;
    /**
     * Set only by startLocal, so tearDown can destroy the local screen; it stays null in the
     * online tests.
     */
    private ActivityController<LocalMusicPagerActivity> local;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
        downloads = new File(DownloadConfig.getDownloadDir());
    }

    @After
    public void tearDown() {
        if (local != null) {
            // Ends the screen's progress thread.
            local.destroy();
        }
        Host.tearDown();
    }

    private static OnlineSongFragment page(OnlineSongActivity activity) {
        // The page at index 0 of the view pager, which lists the first category's sounds.
        return Host.page(activity, R.id.viewpager, 0);
    }

    private static View row(OnlineSongFragment page, int position, int id) {
        // position indexes the rows the RecyclerView currently has laid out, not the adapter's
        // positions.
        return page.recyclerView.getChildAt(position).findViewById(id);
    }

    /** A finger's tap at that point of the view. */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point and the same instant, with no move between, so the view
        // sees a tap at (x, y) in its own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the tap posted to the main thread before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** A cached category the server does not have, saved hoursAgo hours ago. */
    private void cache(long hoursAgo) {
        // Points the cached category's sounds at the stub server's files path, built from
        // serverUrl by swapping its api segment.
        String soundPath = Host.serverUrl.replace("/api/", "/files/sounds/");
        OfflineJsonStore.saveSoundJson(app, "[{Sound_Category_Id:7,Category_Name:'Cached',sound_total_count:1,sound_path:'" + soundPath + "'}]");
        OfflineJsonStore.saveSoundCatJson(app, "[{Sound_Id:9,Sound_Category_Id:7,Sound_Name:'Gone',Sound_Size:'100',Sound_full_url:'missing.mp3'}]", "Cached");
        // The load time is stored as a string of milliseconds. Backdating it by hoursAgo places
        // the cache on either side of the refresh limit: the tests show that 2 hours keeps the
        // cache and 3 hours fetches again.
        TextPrefs.getInstance(app).putString("pref_last_load_time_sound", String.valueOf(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hoursAgo)));
    }

    @Test
    public void onlineMusicMarksDownloadsPlaysAndUsesASound() throws Exception {
        // Tune B is on the device whole; of tune A only a part (not the size the server gives).
        Files.copy(new File("stubs/server/data/sounds/tune_b.mp3").toPath(), new File(downloads, "tune_b.mp3").toPath());
        // A 100-byte file under tune A's name is shorter than the server's size for it, so the row
        // must still offer the download (asserted below).
        Files.write(new File(downloads, "tune_a.mp3").toPath(), new byte[100]);
        OnlineSongActivity activity = Robolectric.buildActivity(OnlineSongActivity.class).setup().get();
        OnlineSongFragment page = page(activity);
        assertEquals(List.of("Happy", "Calm"), Host.texts(activity.findViewById(R.id.tab_layout)));
        assertEquals(List.of("Happy Tune A", "00.30", "Happy Tune B", "00.30", "Use"), Host.texts(page.recyclerView).subList(0, 5));
        assertEquals(View.VISIBLE, row(page, 0, R.id.ll_download).getVisibility());

        row(page, 0, R.id.iv_dowload).performClick();
        // Polls until the download marks the sound enabled. The file must then be the whole 3213
        // bytes, with scale at 100 and the Use layout shown.
        assertTrue(Host.waitFor(() -> page.songs.get(0).enabled));
        File tuneA = new File(page.songs.get(0).description);
        assertEquals(3213, tuneA.length());
        assertEquals(100, page.songs.get(0).scale, 0);
        assertEquals(View.VISIBLE, row(page, 0, R.id.llUseMusic).getVisibility());

        // A tap beside the Use button plays the sound, and another pauses it.
        Host.media(tuneA, 1071);
        View useLayout = row(page, 0, R.id.llUseMusic);
        // Both points come from the Use layout's bounds, 8 px in from its left edge and 2 px from
        // its top or bottom, and are sent to the row itself.
        tap(page.recyclerView.getChildAt(0), useLayout.getLeft() + 8, useLayout.getTop() + 2);
        assertTrue(AudioPlayer.mediaPlayer.isPlaying());
        tap(page.recyclerView.getChildAt(0), useLayout.getLeft() + 8, useLayout.getBottom() - 2);
        assertFalse(AudioPlayer.mediaPlayer.isPlaying());

        row(page, 0, R.id.tvUseMusic).performClick();
        // The first message sent to UnityPlayer carries the downloaded file's path as its third
        // entry; the same path is returned as audio_path, and the screen finishes.
        assertArrayEquals(new String[]{"SelectMusic", "GetSelectedMusicPath", tuneA.getPath()}, UnityPlayer.messages.get(0));
        assertEquals(tuneA.getPath(), shadowOf(activity).getResultIntent().getStringExtra("audio_path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reachingTheEndLoadsMoreAsOnTheDeviceAndRetriesAfterAFailure() throws Exception {
        // Of the sounds on the next page, tune J is on the device whole.
        Files.copy(new File("stubs/server/data/sounds/tune_j.mp3").toPath(), new File(downloads, "tune_j.mp3").toPath());
        OnlineSongActivity activity = Robolectric.buildActivity(OnlineSongActivity.class).setup().get();
        OnlineSongFragment page = page(activity);
        // The first page holds 8 sounds. Scrolling 600 px in 2 px steps reaches the end and asks
        // for the next page, which fails because baseUrl now points at no server.
        assertEquals(8, page.songs.size());
        APIClient.baseUrl = Host.NO_SERVER;
        for (int i = 0; i < 300; i++) {
            page.recyclerView.scrollBy(0, 2);
        }
        assertTrue(Host.waitFor(() -> page.loadFailed));
        assertEquals("No Internet Connection!", ShadowToast.getTextOfLatestToast());
        // A failed load adds no sounds, and child 8 becomes the row that offers retry.
        assertEquals(8, page.songs.size());

        APIClient.baseUrl = Host.serverUrl;
        // Once the server URL is restored, retry brings two more sounds, 10 in all. Of the new
        // rows, child 8 is already whole on the device and offers Use, while child 9 offers
        // download.
        row(page, 8, R.id.btnRetry).performClick();
        assertTrue(Host.waitFor(() -> page.songs.size() == 10));
        List<String> texts = Host.texts(page.recyclerView);
        assertTrue(texts.toString(), texts.containsAll(List.of("Happy Tune A", "Happy Tune I", "Happy Tune J", "Happy Tune K")));
        assertEquals(View.VISIBLE, row(page, 8, R.id.llUseMusic).getVisibility());
        assertEquals(View.VISIBLE, row(page, 9, R.id.ll_download).getVisibility());
        assertEquals(View.GONE, row(page, 9, R.id.llUseMusic).getVisibility());
    }

    @Test
    public void errorStatusForTheNextPageOffersRetry() throws Exception {
        OnlineSongActivity activity = Robolectric.buildActivity(OnlineSongActivity.class).setup().get();
        OnlineSongFragment page = page(activity);
        // The next page request now gets an error status, which must end in the same failed state
        // with the retry button visible.
        APIClient.baseUrl = Host.errorServer();
        for (int i = 0; i < 300; i++) {
            page.recyclerView.scrollBy(0, 2);
        }
        assertTrue(Host.waitFor(() -> page.loadFailed && row(page, 8, R.id.btnRetry).getVisibility() == View.VISIBLE));
        // An answer without the page's sounds fails the same way.
        APIClient.baseUrl = Host.answering("{}");
        // Retrying against a server that answers with an empty object must fail again and keep
        // retry on offer.
        row(page, 8, R.id.btnRetry).performClick();
        assertTrue(Host.waitFor(() -> page.loadFailed && row(page, 8, R.id.btnRetry).getVisibility() == View.VISIBLE));
        APIClient.baseUrl = Host.serverUrl;
        row(page, 8, R.id.btnRetry).performClick();
        assertTrue(Host.waitFor(() -> page.songs.size() == 10));
    }

    @Test
    public void errorStatusShowsRetryOrTheOldCache() {
        APIClient.baseUrl = Host.errorServer();
        // With an error status and no cache, the screen shows its retry layout and hides the
        // loading overlay.
        OnlineSongActivity empty = Robolectric.buildActivity(OnlineSongActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> empty.findViewById(R.id.llRetry).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, empty.findViewById(R.id.rl_load_sound_activity).getVisibility());

        // A cache 3 hours old is due for a refresh, but when the refresh gets an error the screen
        // falls back to the cached category.
        cache(3);
        OnlineSongActivity stale = Robolectric.buildActivity(OnlineSongActivity.class).setup().get();
        page(stale);
        assertEquals(List.of("Cached"), Host.texts(stale.findViewById(R.id.tab_layout)));
        assertEquals(View.GONE, stale.findViewById(R.id.rl_load_sound_activity).getVisibility());
    }

    @Test
    public void soundListIsFetchedAgainOnlyWhenTheCacheIsThreeHoursOld() {
        // A 2-hour-old cache is used as it is, without asking the server.
        cache(2);
        OnlineSongActivity fresh = Robolectric.buildActivity(OnlineSongActivity.class).setup().get();
        page(fresh);
        assertEquals(List.of("Cached"), Host.texts(fresh.findViewById(R.id.tab_layout)));

        cache(3);
        OnlineSongActivity stale = Robolectric.buildActivity(OnlineSongActivity.class).setup().get();
        page(stale);
        // A 3-hour-old cache is replaced by the server's categories.
        assertEquals(List.of("Happy", "Calm"), Host.texts(stale.findViewById(R.id.tab_layout)));
    }

    @Test
    public void failedDownloadLeavesTheSoundToDownload() {
        // The cached category's only sound names a file the server does not serve, so its download
        // must fail.
        cache(0);
        OnlineSongActivity activity = Robolectric.buildActivity(OnlineSongActivity.class).setup().get();
        OnlineSongFragment page = page(activity);
        row(page, 0, R.id.iv_dowload).performClick();
        // featured is set once the download starts and cleared when it ends. After the failure,
        // enabled stays false, the download icon returns, the progress text hides and no file is
        // left behind.
        assertTrue(page.songs.get(0).featured);
        assertTrue(Host.waitFor(() -> !page.songs.get(0).featured));
        assertFalse(page.songs.get(0).enabled);
        assertEquals(View.VISIBLE, row(page, 0, R.id.iv_dowload).getVisibility());
        assertEquals(View.GONE, row(page, 0, R.id.tvProgress).getVisibility());
        assertFalse(new File(downloads, "missing.mp3").exists());
    }

    @Test
    public void offlineWithoutCacheOffersRetryAndLibraryOpensLocalMusic() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Keeps the active network so it can be restored for the retry step; clearing it makes the
        // screen report no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OnlineSongActivity activity = Robolectric.buildActivity(OnlineSongActivity.class).setup().get();
        assertEquals("Internet not available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llRetry).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.findViewById(R.id.btnRetry).performClick();
        page(activity);
        assertEquals(List.of("Happy", "Calm"), Host.texts(activity.findViewById(R.id.tab_layout)));

        // Library opens the local music screen and finishes this one.
        activity.findViewById(R.id.tvLibrary).performClick();
        assertEquals(LocalMusicPagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /** A real mp3 of that many seconds on external storage, with its duration known to the device. */
    private static File mp3(String path, int seconds) throws Exception {
        // Writes a real tone of that length, then registers its duration in milliseconds, so 47 s
        // becomes 47000.
        File file = HostMedia.tone(new File(Environment.getExternalStorageDirectory(), path), seconds);
        Host.media(file, seconds * 1000);
        return file;
    }

    private LocalMusicPagerActivity startLocal(int tabs) {
        local = Robolectric.buildActivity(LocalMusicPagerActivity.class,
                new Intent(app, LocalMusicPagerActivity.class).putExtra("video_time", 16000L)).setup();
        LocalMusicPagerActivity activity = local.get();
        // The scan ends when the loading overlay hides; only then is the number of folder tabs
        // checked.
        assertTrue(Host.waitFor(() -> activity.findViewById(R.id.rl_load_sound_activity).getVisibility() == View.GONE));
        assertEquals(tabs, ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.tab_layout)).getTabCount());
        return activity;
    }

    /** The list of the folder page that shows the song. */
    private static RecyclerView folder(LocalMusicPagerActivity activity, String song) {
        // The loop has no upper bound: it asks for later pages until one lists the song, so the
        // song must be on some page.
        for (int i = 0; ; i++) {
            RecyclerView list = Host.<LocalMusicFragment>page(activity, R.id.viewpager, i).recyclerView;
            if (Host.texts(list).contains(song)) {
                return list;
            }
        }
    }

    @Test
    public void localMusicPlaysTheFirst30SecondsMovesTheRangeAndUsesItsCut() throws Exception {
        mp3("Music/song_a.mp3", 47);
        mp3("Music/song_c.mp3", 5);
        mp3("Other/song_b.mp3", 10);
        LocalMusicPagerActivity activity = startLocal(2);
        List<String> tabs = Host.texts(activity.findViewById(R.id.tab_layout));
        assertTrue(tabs.toString(), tabs.containsAll(List.of("Music", "Other")));
        RecyclerView music = folder(activity, "song_a");
        // Each folder lists its own songs with an h:m:s duration and a Use label; song_b is in
        // Other, so it is absent here.
        assertEquals(List.of("song_a", "00:00:47", "Use", "song_c", "00:00:05", "Use"), Host.texts(music));

        // Tapping the artwork plays the song, and the panel shows the first 30 s range, 00:00 to
        // 00:30.
        music.getChildAt(0).findViewById(R.id.image_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.player.mediaPlayer.isPlaying());
        View panel = activity.findViewById(R.id.music);
        assertEquals(List.of("00:00 - ", "00:30"), Host.texts(panel));

        // Dragging the range 20 px moves it (the track is 144 px for 47 s) and keeps its 30 s.
        PlayMusicControllerView range = activity.findViewById(R.id.music_controller_view);
        long t = SystemClock.uptimeMillis();
        // Touching near the range's start pauses playback, and lifting after the move resumes it.
        // With 144 px for 47 s, 20 px is 20 × 47 / 144 ≈ 6.5 s, shown as 00:06 to 00:36.
        range.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, range.startX + 5, 30, 0));
        assertFalse(activity.player.mediaPlayer.isPlaying());
        range.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, range.startX + 25, 30, 0));
        range.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, range.startX + 25, 30, 0));
        assertTrue(activity.player.mediaPlayer.isPlaying());
        assertEquals(List.of("00:06 - ", "00:36"), Host.texts(panel));

        // The play button toggles between pause and play.
        activity.findViewById(R.id.btn_play_music).performClick();
        assertFalse(activity.player.mediaPlayer.isPlaying());
        activity.findViewById(R.id.btn_play_music).performClick();
        assertTrue(activity.player.mediaPlayer.isPlaying());

        // Use cuts the chosen range into temp.mp3 under IntroBit and passes that path to the
        // engine. The cut must last 30 s, to within half a second.
        music.getChildAt(0).findViewById(R.id.tvUseMusic).performClick();
        assertTrue(Host.waitFor(activity::isFinishing));
        File cut = new File(Environment.getExternalStorageDirectory(), "IntroBit/" + DownloadConfig.folderName + "/temp.mp3");
        assertArrayEquals(new String[]{"SelectMusic", "GetSelectedMusicPath", cut.getPath()}, UnityPlayer.messages.get(0));
        assertEquals(30.0, HostMedia.duration(cut.getPath()), 0.5);
    }

    @Test
    public void useOnASearchedRowCutsThatSong() throws Exception {
        mp3("Music/song_a.mp3", 3);
        mp3("Music/song_c.mp3", 5);
        mp3("Other/song_b.mp3", 10);
        LocalMusicPagerActivity activity = startLocal(2);
        RecyclerView music = folder(activity, "song_a");
        // A search from the song_a folder's page lists song_b of the other folder.
        ((LocalMusicAdapter) music.getAdapter()).getFilter().filter("SONG_B");
        assertEquals(List.of("song_b", "00:00:10", "Use"), Host.texts(music));

        music.getChildAt(0).findViewById(R.id.image_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.player.mediaPlayer.isPlaying());
        // The cut follows the searched row: song_b is 10 s, shorter than the range, so all of it
        // is cut.
        music.getChildAt(0).findViewById(R.id.tvUseMusic).performClick();
        assertTrue(Host.waitFor(activity::isFinishing));
        File cut = new File(Environment.getExternalStorageDirectory(), "IntroBit/" + DownloadConfig.folderName + "/temp.mp3");
        assertEquals(10.0, HostMedia.duration(cut.getPath()), 0.5);
    }

    @Test
    public void useNeedsAPlayingSongAndAShortSongIsSelectedWhole() throws Exception {
        mp3("Music/song_c.mp3", 5);
        LocalMusicPagerActivity activity = startLocal(1);
        RecyclerView music = folder(activity, "song_c");
        // Use before any song has played only shows the first_sel_music toast.
        music.getChildAt(0).findViewById(R.id.tvUseMusic).performClick();
        assertEquals(app.getString(R.string.first_sel_music), ShadowToast.getTextOfLatestToast());

        // A 5 s song is shorter than the 30 s range, so the range covers all of it, 00:00 to
        // 00:05.
        music.getChildAt(0).findViewById(R.id.image_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("00:00 - ", "00:05"), Host.texts(activity.findViewById(R.id.music)));
    }

    @Test
    public void deviceWithoutMp3ShowsNoMusicFound() throws Exception {
        // The only audio on the device is a .wav file, so no folder tabs appear and the no-music
        // message shows.
        HostMedia.tone(new File(Environment.getExternalStorageDirectory(), "Music/song.wav"), 1);
        LocalMusicPagerActivity activity = startLocal(0);
        assertEquals(app.getString(R.string.no_music_found_on_mobile), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_music_found).getVisibility());
    }
}
