/*
 * Drives the home screen under Robolectric. Each test builds MainActivity either directly or
 * through the launcher and points APIClient.baseUrl at a working, unreachable or error-answering
 * server. It then reads the category list back through rows and compares it with SERVED.
 * Host.setUp runs before each test and gives a fresh data folder, granted storage permission and
 * the running API server; Host.tearDown drops preferences and servers afterwards. The cache tests
 * first run loadedHome to store a served answer, then move pref_last_load_time back so that the
 * next home screen either reuses that answer or fetches again.
 */
package com.example;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.activity.MainActivity;
import com.example.activity.MyApplication;
import com.example.activity.MyCreationActivity;
import com.example.activity.OnlineAdsActivity;
import com.example.activity.UnityPlayerActivity;
import com.example.retrofit.APIClient;
import com.example.utils.OfflineJsonStore;
import com.example.utils.TextPrefs;
import com.mbit.introbit.intromaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the app's start and the home screen (categories, cache rule, offline, actions). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The application id under test; the Play Store and app-settings intents built by the home
     * screen must carry it.
     */
    static final String PKG = "com.mbit.introbit.intromaker";
    /**
     * One hour in milliseconds, so 3 * HOUR = 10,800,000 ms is the cache age the tests place their
     * load times on either side of.
     */
    static final long HOUR = 3600_000L;
    /**
     * The Application of the current test, fresh from Host.setUp and reset again by Host.tearDown.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    static MainActivity home() {
        // Builds MainActivity through create, start and resume without the launcher; the served
        // answer arrives after setup returns, so callers that need the categories must wait with
        // Host.waitFor.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The home list's rows: a tile's name, or "" for a blank (ad) row. */
    static List<String> rows(MainActivity home) {
        ViewGroup list = home.findViewById(R.id.rvMainCategory);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row that is not VISIBLE counts as blank whatever its text, so GONE and INVISIBLE
            // ad slots both read as "". getChildCount counts only the views currently attached to
            // the list.
            rows.add(row.getVisibility() == View.VISIBLE ? ((TextView) row.findViewById(R.id.tvCatName)).getText().toString() : "");
        }
        return rows;
    }

    /**
     * The category order the API server answers with, as rows reads it: blanks at positions 2 and
     * 5 stand for the ad rows.
     */
    static final List<String> SERVED = List.of("What's New", "Birthday", "", "Love", "Travel", "", "Party");

    static MainActivity loadedHome() {
        MainActivity home = home();
        // Waits for the whole served list; once it shows, the answer has also been stored offline
        // and a load time recorded, which the cache tests rely on.
        assertTrue(Host.waitFor(() -> rows(home).equals(SERVED)));
        return home;
    }

    static void setLoadTime(Context context, long time) {
        // Stored as a decimal string of epoch milliseconds; the home screen compares it with the
        // clock to decide whether its cached answer is still fresh.
        TextPrefs.getInstance(context).putString("pref_last_load_time", String.valueOf(time));
    }

    static boolean visible(MainActivity home, int id) {
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void appStartRestoresLocaleEmptiesDownloadsAndReadsAdPlace() throws Exception {
        // What the last run left: a chosen language, a download, a stored ad place.
        app.getSharedPreferences("locale_changer", 0).edit().putString("locale", "hi-IN").commit();
        File download = new File(OfflineJsonStore.ensureDownloadDir(app), "left.unity3d");
        assertTrue(download.createNewFile());
        TextPrefs.getInstance(app).preferences.edit().putInt("pref_key_native_ad_place", 7).commit();
        // restart first resets the default locale and configuration to US, so a hi-IN locale seen
        // afterwards can only come from the application's own onCreate reading the locale_changer
        // preference.
        Host.restart(app);
        assertEquals(new Locale("hi", "IN"), Locale.getDefault());
        assertEquals(new Locale("hi", "IN"), app.getResources().getConfiguration().getLocales().get(0));
        // The application start empties the download folder, so the file left by the last run is
        // gone.
        assertFalse(download.exists());
        // nativeAdPlace is filled during onCreate from the stored preference, here 7.
        assertEquals(7, MyApplication.nativeAdPlace);
        UnityPlayerActivity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The launcher's first started activity is the home screen.
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherOpensHomeThatFetchesStoresAndShowsCategoriesWithBlankSlots() throws Exception {
        // Host.home has already waited until "Party" showed.
        MainActivity home = Host.home();
        List<String> texts = Host.texts(home.getWindow().getDecorView());
        // Passing the texts as the message prints every visible text when a category is missing.
        assertTrue(texts.toString(), texts.containsAll(List.of("What's New", "Birthday", "Love", "Travel", "Party")));
        assertTrue(Host.waitFor(() -> rows(home).equals(SERVED)));
        // After a fetch, both the whole theme answer and the per-category answers are in offline
        // storage, which later cached starts read.
        assertNotNull(OfflineJsonStore.readThemeJson(app));
        assertNotNull(OfflineJsonStore.loadThemeCatJson(app, "What's New"));
        assertNotNull(OfflineJsonStore.loadThemeCatJson(app, "Birthday"));
        ViewGroup list = home.findViewById(R.id.rvMainCategory);
        View birthday = list.getChildAt(1);
        // Each tile takes its background colour and icon from its category; Travel sits at index
        // 4, after the blank at index 2, and shows icon_action.
        assertEquals(0xff15a5dc, ((ColorDrawable) birthday.findViewById(R.id.llMain).getBackground()).getColor());
        assertEquals(R.drawable.icon_birthday, shadowOf(((ImageView) birthday.findViewById(R.id.ivCatIcon)).getDrawable()).getCreatedFromResId());
        View travel = list.getChildAt(4);
        assertEquals(0xff8abb4a, ((ColorDrawable) travel.findViewById(R.id.llMain).getBackground()).getColor());
        assertEquals(R.drawable.icon_action, shadowOf(((ImageView) travel.findViewById(R.id.ivCatIcon)).getDrawable()).getCreatedFromResId());
        // The progress overlay is hidden once the rows are in.
        assertFalse(visible(home, R.id.llProgressbar));
    }

    @Test
    public void cacheYoungerThanThreeHoursIsShownWithoutTheServerAndOlderIsFetched() {
        loadedHome();
        // A load time 2 h 59 min ago gives an age of 10,740,000 ms, which is under the three-hour
        // limit, so the next home screen must show the cache.
        setLoadTime(app, System.currentTimeMillis() - 3 * HOUR + 60_000);
        // Any request would fail at once on this address.
        APIClient.baseUrl = "no server";
        MainActivity cached = home();
        // No wait here: the cached list must already be in place when setup returns, because any
        // request would fail.
        assertEquals(SERVED, rows(cached));
        assertFalse(visible(cached, R.id.llProgressbar));
        // Restored before the stale case so that its fetch can succeed.
        APIClient.baseUrl = Host.serverUrl;

        // Exactly three hours old already counts as stale and triggers a fetch.
        long old = System.currentTimeMillis() - 3 * HOUR;
        setLoadTime(app, old);
        MainActivity fetched = home();
        assertTrue(Host.waitFor(() -> rows(fetched).equals(SERVED)));
        // A successful fetch stores a newer load time.
        assertTrue(Long.parseLong(TextPrefs.getInstance(app).getString("pref_last_load_time", "0")) > old);
    }

    @Test
    public void offlineWithoutCacheShowsRetryAndRetryLoadsOnceOnline() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored before the retry.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // With no active network and nothing cached, the home screen shows the retry panel instead
        // of loading.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity home = home();
        assertTrue(visible(home, R.id.llRetry));
        assertFalse(visible(home, R.id.llProgressbar));
        // Nothing is cached, so the list has no rows at all.
        assertEquals(List.of(), rows(home));

        shadowOf(manager).setActiveNetworkInfo(network);
        // Retry hides the panel at once and, being online again, loads the served list.
        home.findViewById(R.id.btnRetry).performClick();
        assertFalse(visible(home, R.id.llRetry));
        assertTrue(Host.waitFor(() -> rows(home).equals(SERVED)));
    }

    @Test
    public void failedRequestFallsBackToTheCache() {
        loadedHome();
        // Four hours old, so the screen asks the server first.
        setLoadTime(app, System.currentTimeMillis() - 4 * HOUR);
        // Port 1 on loopback refuses connections, so the request fails fast.
        APIClient.baseUrl = Host.NO_SERVER;
        MainActivity home = home();
        assertTrue(Host.waitFor(() -> rows(home).equals(SERVED)));
        // The failure is reported by a toast while the cached rows stay.
        assertEquals("Something went wrong try again later", ShadowToast.getTextOfLatestToast());
        assertFalse(visible(home, R.id.llProgressbar));
    }

    @Test
    public void failedRequestWithoutCacheShowsRetry() {
        APIClient.baseUrl = Host.NO_SERVER;
        MainActivity home = home();
        // Without a cache, the failure leaves only the retry panel and an empty list.
        assertTrue(Host.waitFor(() -> visible(home, R.id.llRetry)));
        assertEquals(List.of(), rows(home));
    }

    @Test
    public void errorStatusShowsRetryOrFallsBackToTheCache() {
        // Every request here gets 404; with nothing cached, that ends in the retry panel.
        APIClient.baseUrl = Host.errorServer();
        MainActivity empty = home();
        assertTrue(Host.waitFor(() -> visible(empty, R.id.llRetry)));
        assertFalse(visible(empty, R.id.llProgressbar));

        // The working server fills the cache before the error case is repeated with a cache
        // present.
        APIClient.baseUrl = Host.serverUrl;
        loadedHome();
        setLoadTime(app, System.currentTimeMillis() - 4 * HOUR);
        APIClient.baseUrl = Host.errorServer();
        MainActivity home = home();
        assertTrue(Host.waitFor(() -> rows(home).equals(SERVED)));
        assertFalse(visible(home, R.id.llProgressbar));
    }

    @Test
    public void homeActionsOpenTheirScreensAndIntents() {
        MainActivity home = loadedHome();
        // getNextStartedActivity pops the queue of started intents, so each read below sees the
        // intent started by the click just before it.
        home.findViewById(R.id.tvTemplates).performClick();
        assertEquals(OnlineAdsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.tvRateUs).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + PKG, rate.getDataString());

        home.findViewById(R.id.tvShareApp).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the store link built from the same package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + PKG));

        home.findViewById(R.id.tvMbit).performClick();
        assertEquals("market://details?id=com.fogg.photovideomaker", shadowOf(home).getNextStartedActivity().getDataString());

        // No app takes them: the Play Store toast.
        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.tvRateUs).performClick();
        assertEquals(home.getString(R.string.google_play_msg), ShadowToast.getTextOfLatestToast());
        // Reset so that the second check cannot pass on the first toast.
        ShadowToast.reset();
        home.findViewById(R.id.tvMbit).performClick();
        assertEquals(home.getString(R.string.google_play_msg), ShadowToast.getTextOfLatestToast());
        shadowOf(app).checkActivities(false);

        home.findViewById(R.id.tvMyVideos).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Opening the creations screen also finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesHomeAndHost() throws Exception {
        MainActivity home = Host.home();
        // Read right after Host.home, the launcher's static instance is the activity that opened
        // this home screen.
        UnityPlayerActivity host = UnityPlayerActivity.instance;
        home.onBackPressed();
        assertEquals(home.getString(R.string.please_click_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // After two seconds the first press is forgotten.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // Leaving home finishes the launcher as well.
        assertTrue(host.isFinishing());
    }

    @Test
    public void storagePermissionRefusedForGoodOffersSettingsOrExit() {
        // Denied before the screen starts, so setup asks for storage with request code 123.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        assertEquals(123, shadowOf(home).getLastRequestedPermission().requestCode);
        // Drains whatever setup started, so the next read returns the settings intent.
        shadowOf(home).getNextStartedActivity();
        // -1 is PackageManager.PERMISSION_DENIED; the refusal raises the explanation dialog.
        home.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button leads to this app's details in system settings; the looper is idled
        // so that anything the click posted runs before the intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + PKG, settings.getDataString());
        // Granted there: back on the home screen the categories load.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Resuming after the grant loads the categories that the refusal held back.
        controller.pause().resume();
        assertTrue(Host.waitFor(() -> rows(home).equals(SERVED)));
        // Back from another screen later, the home screen is not built and fetched again.
        setLoadTime(app, System.currentTimeMillis() - 4 * HOUR);
        controller.pause().resume();
        // A load time four hours old would make a new screen fetch, but the resumed screen keeps
        // its list and shows no progress overlay.
        assertFalse(visible(home, R.id.llProgressbar));

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity refused = Robolectric.buildActivity(MainActivity.class).setup().get();
        refused.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        // The negative button ends the home screen instead of opening settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void storagePermissionDeniedOnceIsNotAskedAgainOnEachResume() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Rationale is true, as after a plain denial where the system may still ask again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // Kept to compare by identity, because a new request would replace this record.
        Object asked = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        // The system's dialog closing resumes the screen.
        controller.pause().resume();
        // The same record and no dialog show that the resume neither asked again nor offered
        // settings.
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
