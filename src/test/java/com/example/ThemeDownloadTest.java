/*
 * Downloads themes, sound file first and then bundle, from SeeAll pages, search, the host's song
 * list and a standalone ThemeAdapter, and then launches them in the engine. Launching decrypts the
 * bundle to the path decrypted gives and sends LoadTemplate messages, read back with lastMessage.
 * Global state ties the screens together: MyApplication.isDownloadRunning allows one download at a
 * time. ThemeItem objects for the same theme on different screens are separate but all follow the
 * download. isTemplateLoading and isThemeClicked block repeat launches. The tests cover failure
 * paths too: offline, a missing bundle, a bundle that fails to decrypt, and a download while the
 * paging footer shows.
 */
package com.example;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.activity.MainActivity;
import com.example.activity.MyApplication;
import com.example.activity.SearchActivity;
import com.example.activity.SeeAllActivity;
import com.example.activity.UnityPlayerActivity;
import com.example.adapter.ThemeAdapter;
import com.example.model.ThemeItem;
import com.example.retrofit.APIClient;
import com.example.songlist.VideoRepository;
import com.example.utils.DownloadConfig;
import com.example.utils.OfflineJsonStore;
import com.mbit.introbit.intromaker.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Theme download (sound, then bundle) and launch from the SeeAll pages and the two theme adapters. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {

    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** The SeeAll screen opened on a category, as the home screen opens it, and its page. */
    static VideoRepository seeAllPage(MainActivity home, String catName, int tab) {
        // The tab index must match the category's position: Birthday is 1 and Love is 2, since
        // What's New takes 0.
        return Host.page(Robolectric.buildActivity(SeeAllActivity.class,
                new Intent(home, SeeAllActivity.class).putExtra("CatName", catName)).setup().get(), R.id.viewPager, tab);
    }

    static ArrayList<ThemeItem> themes(Context context, String catName) {
        // Parses fresh ThemeItems from the cached category JSON, so these are not the objects any
        // open screen shows.
        return OfflineJsonStore.parseThemes(OfflineJsonStore.loadThemeCatJson(context, catName));
    }

    static String decrypted(ThemeItem item) {
        // The decrypted copy keeps the bundle's file name but lives in the app's DownloadBundle
        // folder, and that path is what the engine is sent.
        return "/data/data/com.mbit.introbit.intromaker/DownloadBundle/" + new File(item.bundlePath).getName();
    }

    /** The engine's last message, as {object, method, text}. */
    static String[] lastMessage() {
        // The newest entry, so a launch that sends two messages is read by its second one.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void seeAllRowDownloadsOnEveryOpenScreenThenLaunches() throws Exception {
        MainActivity home = Host.home();
        UnityPlayerActivity host = UnityPlayerActivity.instance;
        // The host has shown with the cached themes.
        Host.launcher.pause().resume();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        VideoRepository page = seeAllPage(home, "Birthday", 1);
        ThemeItem item = page.items.get(0);
        assertEquals("Birthday Balloons", item.themeName);

        page.layoutManager.findViewByPosition(0).findViewById(R.id.ivThumbDownload).performClick();
        // The global flag is set as soon as the tap returns, and cleared once the bundle is in
        // place.
        assertTrue(MyApplication.isDownloadRunning);
        assertTrue(Host.waitFor(() -> item.isDownloaded));
        assertFalse(MyApplication.isDownloadRunning);
        assertTrue(new File(DownloadConfig.getDownloadDir(), "tune_a.mp3").isFile());
        assertTrue(new File(DownloadConfig.getDownloadDir(), "birthday_balloons.unity3d").isFile());
        // The progress reached 100 on this row, the search row and the host's song, and each shows it downloaded.
        View row = page.layoutManager.findViewByPosition(0);
        assertEquals(View.GONE, row.findViewById(R.id.ivThumbDownload).getVisibility());
        assertEquals("100", ((TextView) row.findViewById(R.id.tvCounter)).getText().toString());
        // The search row and the host's song are separate objects for Birthday Balloons, yet both
        // reach 100 and downloaded.
        for (ThemeItem other : new ThemeItem[]{search.filteredItems.get(0), host.songs.get(0)}) {
            assertEquals("Birthday Balloons", other.themeName);
            assertTrue(other.isDownloaded);
            assertEquals(100, other.progress);
        }

        row.performClick();
        String bundle = decrypted(item);
        // The decrypted copy must equal the served plain bundle byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/bundles/birthday_balloons.unity3d").toPath()),
                Files.readAllBytes(new File(bundle).toPath()));
        assertArrayEquals(new String[]{"LoadTemplate", "LoadAssetBundleWithSong",
                bundle + "?BirthdayBalloons?" + item.soundPath}, lastMessage());
        // The launch also sets the fullscreen flag on the host window and finishes the SeeAll
        // screen.
        assertTrue((host.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue(MyApplication.seeAllActivity.isFinishing());
    }

    @Test
    public void themeAdapterShowsFourThemesDownloadsAndLaunches() throws Exception {
        MainActivity home = Host.home();
        ArrayList<ThemeItem> items = themes(home, "Birthday");
        items.addAll(themes(home, "Love"));
        RecyclerView list = new RecyclerView(home, null);
        list.setLayoutManager(new LinearLayoutManager());
        list.setAdapter(new ThemeAdapter(home, items, null));
        // Seven themes are passed (four Birthday, three Love), but only four rows appear.
        assertEquals(4, list.getChildCount());

        View row = list.getChildAt(2);
        row.performClick();
        // Row 2 (Birthday Candles) is downloading, so tapping row 3's icon gives
        // please_wait_another and row 3 never downloads.
        list.getChildAt(3).findViewById(R.id.ivThumbDownload).performClick();
        assertEquals(home.getString(R.string.please_wait_another), toast());
        assertTrue(Host.waitFor(() -> items.get(2).isDownloaded));
        assertFalse(items.get(3).isDownloaded);
        assertEquals("100", ((TextView) row.findViewById(R.id.tvCounter)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.ivThumbDownload).getVisibility());

        row.performClick();
        // Tapping the downloaded row launches it and finishes the home screen.
        assertArrayEquals(new String[]{"LoadTemplate", "LoadAssetBundleWithSong",
                decrypted(items.get(2)) + "?BirthdayCandles?" + items.get(2).soundPath}, lastMessage());
        assertTrue(home.isFinishing());
    }

    @Test
    public void hostShowsTheCachedThemesAndARowDownloadsThenLoadsWithOrWithoutSong() throws Exception {
        MainActivity home = Host.home();
        UnityPlayerActivity host = UnityPlayerActivity.instance;
        RecyclerView songs = host.findViewById(R.id.rv_unity_songs);
        // The host list is empty until it resumes with the cached themes.
        assertEquals(0, songs.getChildCount());
        // Party Lights has both its files on the device, Birthday Balloons only its sound (tune A).
        File downloads = new File(DownloadConfig.getDownloadDir());
        // One-byte files are enough to count as present. Balloons has only its sound and keeps the
        // download icon; Party Lights has both files and loses it.
        Files.write(new File(downloads, "tune_a.mp3").toPath(), new byte[1]);
        Files.write(new File(downloads, "party_lights.unity3d").toPath(), new byte[1]);

        // The home screen closes (a template went to the engine) and the host shows again.
        Host.launcher.pause().resume();
        List<String> names = Host.texts(songs);
        assertEquals(12, names.size());
        // Twelve themes: Birthday Balloons first, Party Lights at 10 and Party Disco at 11.
        assertEquals(List.of("Birthday Balloons", "Party Lights", "Party Disco"),
                List.of(names.get(0), names.get(10), names.get(11)));
        assertEquals(View.VISIBLE, songs.getChildAt(0).findViewById(R.id.iv_dowload).getVisibility());
        assertEquals(View.GONE, songs.getChildAt(10).findViewById(R.id.iv_dowload).getVisibility());
        ThemeItem item = host.songs.get(11);

        songs.getChildAt(11).performClick();
        assertTrue(Host.waitFor(() -> item.isDownloaded));
        assertEquals(100, item.progress);
        assertEquals(View.GONE, songs.getChildAt(11).findViewById(R.id.iv_dowload).getVisibility());

        songs.getChildAt(11).performClick();
        String path = decrypted(item) + "?PartyDisco";
        List<String[]> messages = UnityPlayer.messages;
        // A launch sends two messages: the loading panel, then the bundle with its song.
        assertArrayEquals(new String[]{"LoadTemplate", "MakeLoadingPanelVisible", ""}, messages.get(messages.size() - 2));
        assertArrayEquals(new String[]{"LoadTemplate", "LoadAssetBundleWithSong", path + "?" + item.soundPath}, lastMessage());
        // A second tap while the template loads sends nothing; once free, without a song, LoadAssetBundle.
        songs.getChildAt(11).performClick();
        assertEquals(2, messages.size());
        // Clearing both flags frees the host; the next launch sends LoadAssetBundle with the path
        // alone, no sound path.
        MyApplication.isTemplateLoading = false;
        MyApplication.isThemeClicked = false;
        songs.getChildAt(11).performClick();
        assertArrayEquals(new String[]{"LoadTemplate", "LoadAssetBundle", path}, lastMessage());
    }

    @Test
    public void oneDownloadAtATimeAcrossScreensAndNoneOffline() throws Exception {
        MainActivity home = Host.home();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        VideoRepository page = seeAllPage(home, "Love", 2);
        page.layoutManager.findViewByPosition(0).performClick();
        RecyclerView results = search.findViewById(R.id.rvSearch);
        // This icon is tapped while Love Hearts is still downloading, so the shared flag refuses
        // it with please_wait_another.
        results.getChildAt(7).findViewById(R.id.ivThumbDownload).performClick();
        assertEquals(home.getString(R.string.please_wait_another), toast());
        assertTrue(Host.waitFor(() -> page.items.get(0).isDownloaded));
        assertFalse(search.items.get(7).isDownloading || search.items.get(7).isDownloaded);

        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline: the tap toasts internet_not and no download starts.
        shadowOf(network).setActiveNetworkInfo(null);
        page.layoutManager.findViewByPosition(1).performClick();
        assertEquals(home.getString(R.string.internet_not), toast());
        assertFalse(MyApplication.isDownloadRunning);
    }

    @Test
    public void failedDownloadResetsTheRowsAndLetsTheNextRun() throws Exception {
        MainActivity home = Host.home();
        UnityPlayerActivity host = UnityPlayerActivity.instance;
        Host.launcher.pause().resume();
        VideoRepository page = seeAllPage(home, "Love", 2);
        ThemeItem item = page.items.get(0);
        // The URL change makes only the bundle step fail; the sound step before it still runs.
        item.bundleUrl += ".missing";

        page.layoutManager.findViewByPosition(0).performClick();
        assertTrue(Host.waitFor(() -> !MyApplication.isDownloadRunning));
        assertFalse(item.isDownloading || item.isDownloaded);
        assertEquals(View.VISIBLE, page.layoutManager.findViewByPosition(0).findViewById(R.id.ivThumbDownload).getVisibility());
        // Index 4 in the host list is Love Hearts, after Birthday's four themes; its copy is reset
        // too, and no partial bundle file is left.
        assertFalse(host.songs.get(4).isDownloading || host.songs.get(4).isDownloaded);
        assertFalse(new File(DownloadConfig.getDownloadDir(), "love_hearts.unity3d").exists());

        // A new download starts and finishes, so the failure released the one-at-a-time flag.
        page.layoutManager.findViewByPosition(1).performClick();
        assertTrue(Host.waitFor(() -> page.items.get(1).isDownloaded));
    }

    @Test
    public void bundleThatDoesNotDecryptGivesToastAndSendsNothing() throws Exception {
        MainActivity home = Host.home();
        VideoRepository page = seeAllPage(home, "Love", 2);
        page.layoutManager.findViewByPosition(1).performClick();
        assertTrue(Host.waitFor(() -> page.items.get(1).isDownloaded));
        // The downloaded bundle is overwritten with plain bytes, so decryption at launch fails.
        try (FileOutputStream out = new FileOutputStream(page.items.get(1).bundlePath)) {
            out.write("not encrypted under this device's key".getBytes());
        }

        page.layoutManager.findViewByPosition(1).performClick();
        assertEquals(home.getString(R.string.somthing_is_wrong), toast());
        assertTrue(UnityPlayer.messages.isEmpty());
        assertFalse(new File(decrypted(page.items.get(1))).exists());
        // A failed launch shows somthing_is_wrong, sends nothing, leaves no decrypted file and
        // keeps SeeAll open.
        assertFalse(MyApplication.seeAllActivity.isFinishing());
    }

    @Test
    public void downloadWhileTheLoadingFooterShows() throws Exception {
        MainActivity home = Host.home();
        APIClient.baseUrl = Host.NO_SERVER;
        VideoRepository page = seeAllPage(home, "Birthday", 1);
        assertTrue(Host.waitFor(() -> page.loadFailed));
        page.recyclerView.scrollBy(0, 10000);
        // The last visible position equals items.size(), one past the last theme, so the footer
        // row is on screen.
        assertTrue(Host.waitFor(() -> page.layoutManager.findLastVisibleItemPosition() == page.items.size()));

        page.layoutManager.findViewByPosition(3).performClick();
        // The row at position 3 still downloads with the footer showing, so the footer does not
        // shift theme positions.
        assertTrue(Host.waitFor(() -> page.items.get(3).isDownloaded));
    }
}
