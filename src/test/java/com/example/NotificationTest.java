/*
 * Drives NotificationActivity the way a push opens it: MyApplication.pendingMessageTitle is set
 * before the activity is built, and holds either one theme's JSON or plain text. pushedTheme takes
 * a theme from the cached Travel category. Each test taps the screen's download or create
 * controls, waits on Host.waitFor for the background download, and then reads the item's flags,
 * the row views and UnityPlayer.messages. Two tests then run a later download on the SeeAll Love
 * page, so they also check what the closed notification screen does once it is no longer in front.
 */
package com.example;

import android.view.View;
import android.widget.TextView;

import com.example.activity.MainActivity;
import com.example.activity.MyApplication;
import com.example.activity.NotificationActivity;
import com.example.model.ThemeItem;
import com.example.songlist.VideoRepository;
import com.example.utils.OfflineJsonStore;
import com.mbit.introbit.intromaker.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notification screen, started as a push starts it: MyApplication.pendingMessageTitle holds one theme. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /**
     * Element 0 of the cached Travel list is the theme the first test expects to see as "Travel
     * Map" and to launch as TravelMap. Changing the cache order changes which theme every test
     * here pushes.
     */
    static JSONObject pushedTheme(MainActivity home) throws Exception {
        return new JSONArray(OfflineJsonStore.loadThemeCatJson(home, "Travel")).getJSONObject(0);
    }

    @Test
    public void pushedThemeDownloadsAndLaunchesOnce() throws Exception {
        MainActivity home = Host.home();
        // The JSON object is serialised to the message text and assigned before buildActivity, so
        // the screen finds the theme when it is set up.
        MyApplication.pendingMessageTitle = pushedTheme(home).toString();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertTrue(Host.texts(screen.getWindow().getDecorView()).contains("Travel Map"));
        // Kept before the tap because the screen finishes itself after launching; the later flag
        // checks read this same object.
        ThemeItem item = screen.currentItem;

        screen.findViewById(R.id.ivThumbDownload).performClick();
        // The screen finishing is what shows the download completed and the template was handed
        // on. The assert fails if the condition never becomes true.
        assertTrue(Host.waitFor(screen::isFinishing));
        assertTrue(item.isDownloaded && !item.isDownloading);
        assertEquals("100", ((TextView) screen.findViewById(R.id.tvCounter)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.ivThumbDownload).getVisibility());
        assertFalse(MyApplication.isDownloadRunning);
        // The launch text joins the decrypted bundle path, the theme name without spaces and the
        // sound path, separated by '?'.
        assertArrayEquals(new String[]{"LoadTemplate", "LoadAssetBundleWithSong",
                ThemeDownloadTest.decrypted(item) + "?TravelMap?" + item.soundPath}, ThemeDownloadTest.lastMessage());

        // A later download elsewhere is not taken for this closed screen's theme.
        VideoRepository page = ThemeDownloadTest.seeAllPage(home, "Love", 2);
        page.layoutManager.findViewByPosition(0).performClick();
        assertTrue(Host.waitFor(() -> page.items.get(0).isDownloaded));
        // Still exactly one message, the launch above. The second download finishes without the
        // finished notification screen sending its theme again.
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void messageThatIsNoThemeStartsNoDownloadOnTap() {
        // Plain text rather than theme JSON; neither the create button nor the thumbnail may start
        // a download or close the screen.
        MyApplication.pendingMessageTitle = "New themes every week";
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        screen.findViewById(R.id.btnCreate).performClick();
        screen.findViewById(R.id.ivThumb).performClick();
        assertFalse(MyApplication.isDownloadRunning);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void failedSoundShowsIdleAgainAndBackGoesHomeForGood() throws Exception {
        MainActivity home = Host.home();
        // SoundFile is replaced with a local port that nothing answers, so the first step of the
        // download, the sound, fails.
        MyApplication.pendingMessageTitle = pushedTheme(home).put("SoundFile", "http://127.0.0.1:1/none.mp3").toString();
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();

        screen.findViewById(R.id.btnCreate).performClick();
        // The flag is already set when performClick returns, before any background work completes.
        assertTrue(MyApplication.isDownloadRunning);
        assertTrue(Host.waitFor(() -> !MyApplication.isDownloadRunning));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivThumbDownload).getVisibility());
        // After the failure the row is idle again: download icon visible, neither downloading nor
        // downloaded, and the screen stays open for another try.
        assertFalse(screen.currentItem.isDownloading || screen.currentItem.isDownloaded);
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Back starts MainActivity explicitly as well as finishing.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        VideoRepository page = ThemeDownloadTest.seeAllPage(home, "Love", 2);
        page.layoutManager.findViewByPosition(0).performClick();
        assertTrue(Host.waitFor(() -> page.items.get(0).isDownloaded));
        // No toast at all, neither from the failed sound nor from the later SeeAll download, which
        // the closed screen must not react to.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
