/*
 * Tests two screens: SettingsActivity, with its rows, rating dialog and feedback form, and
 * OnlineAdsActivity, the more-apps list with a timed cache. Intents are read through Robolectric's
 * shadow: started takes the next started intent, and chosen unwraps a chooser.
 * shadowOf(app).checkActivities(true) makes Robolectric throw ActivityNotFoundException for
 * intents no activity resolves, which is how the "no app" paths are reached. The ads tests write
 * the cache JSON and its save time into OfflineJsonStore and TextPrefs, then build the screen and
 * wait for rows. picture reads a row's bitmap, which is why the class runs in native graphics
 * mode.
 */
package com.example;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.activity.LanguageActivity;
import com.example.activity.MainActivity;
import com.example.activity.OnlineAdsActivity;
import com.example.activity.SettingsActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (SettingsActivity) and the more-apps list (OnlineAdsActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    /**
     * The Application returned by Host.setUp; prefs, strings, shadows and the cache all go through
     * it.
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

    SettingsActivity settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    static Intent started(android.app.Activity activity) {
        // getNextStartedActivity removes the intent it returns. Successive calls therefore see
        // successive starts, and null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Checking the action first makes a plain intent fail here instead of returning a null
        // extra.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    // Settings

    @Test
    public void homeMenuOpensSettingsWithSavedLanguageAndVersion() throws Exception {
        // Written before MainActivity is built, so the Settings screen it opens shows this saved
        // language.
        TextPrefs.getInstance(app).putString("pref_key_selected_langugae", "Hindi");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.widget.Toolbar) home.findViewById(R.id.toolbar_main)).getMenu().performIdentifierAction(R.id.navSetting, 0);
        assertTrue(home.isFinishing());
        SettingsActivity settings = Host.next(home);
        assertEquals("Hindi", ((TextView) settings.findViewById(R.id.tvSelectedLanguage)).getText().toString());
        // An exact match, including the two trailing spaces after the version name.
        assertEquals("Version 1.0  ", ((TextView) settings.findViewById(R.id.tvVersionCode)).getText().toString());
    }

    @Test
    public void rowsSendTheirIntentsAndBackGoesHome() throws Exception {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.llFeedback).performClick();
        Intent mail = chosen(started(settings));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Uri.decode is used so the comparison holds whether or not the data string comes back
        // encoded.
        assertEquals("mailto:support@app.example", Uri.decode(mail.getDataString()));
        settings.findViewById(R.id.llTermsofservice).performClick();
        assertEquals("http://www.app.example/terms-of-service.html", started(settings).getDataString());
        settings.findViewById(R.id.llPrivacy).performClick();
        assertEquals("http://www.app.example/privacy-policy.html", started(settings).getDataString());
        settings.findViewById(R.id.llShareApp).performClick();
        Intent share = started(settings);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the store details query for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
        // With no app to open a page, the tap does nothing.
        shadowOf(app).checkActivities(true);
        // Nothing resolves the page intent now, so the tap has to swallow the failure and record
        // no start.
        settings.findViewById(R.id.llPrivacy).performClick();
        assertNull(started(settings));
        // Switched back off so later starts are recorded normally.
        shadowOf(app).checkActivities(false);

        settings.findViewById(R.id.llLanguageMain).performClick();
        assertEquals(LanguageActivity.class.getName(), started(settings).getComponent().getClassName());
        // The Language row opens LanguageActivity and finishes Settings.
        assertTrue(settings.isFinishing());

        SettingsActivity again = settings();
        again.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void fiveStarsOpenTheStoreOrToastWithoutOne() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.llRateUs).performClick();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rateBar)).setRating(5f);
        assertFalse(rate.isShowing());
        assertEquals("market://details?id=" + app.getPackageName(), started(settings).getDataString());

        shadowOf(app).checkActivities(true);
        settings.findViewById(R.id.llRateUs).performClick();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rateBar)).setRating(5f);
        assertEquals(app.getString(R.string.google_play_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fewerStarsAskForFeedbackThatMustNotBeBlank() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.llRateUs).performClick();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.rateBar)).setRating(2f);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(rate.isShowing());
        assertTrue(form.isShowing());
        assertEquals(app.getString(R.string.rate_two), ((TextView) form.findViewById(R.id.tvMsgStar)).getText().toString());

        ((EditText) form.findViewById(R.id.edtMain)).setText("   ");
        form.findViewById(R.id.tvSubmit).performClick();
        assertEquals(app.getString(R.string.please_enter_val), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        assertNull(started(settings));

        ((EditText) form.findViewById(R.id.edtMain)).setText("More themes please");
        form.findViewById(R.id.tvSubmit).performClick();
        Intent mail = chosen(started(settings));
        assertEquals("mailto:support@app.example", Uri.decode(mail.getDataString()));
        // The typed feedback goes out as EXTRA_TEXT of the mail intent wrapped in a chooser, and
        // the form closes.
        assertEquals("More themes please", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(form.isShowing());
    }

    @Test
    public void closeIconsDismissBothDialogs() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.llRateUs).performClick();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both dialogs have a close icon with the same id, ivCloseRate.
        rate.findViewById(R.id.ivCloseRate).performClick();
        assertFalse(rate.isShowing());

        settings.findViewById(R.id.llRateUs).performClick();
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.rateBar)).setRating(1f);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        // One star picks the rate_one message; closing the form sends no mail.
        assertEquals(app.getString(R.string.rate_one), ((TextView) form.findViewById(R.id.tvMsgStar)).getText().toString());
        form.findViewById(R.id.ivCloseRate).performClick();
        assertFalse(form.isShowing());
        assertNull(started(settings));
    }

    // More apps

    static List<View> rows(OnlineAdsActivity ads) {
        // Only the RecyclerView's laid-out children are collected, not every item in its adapter.
        RecyclerView list = ads.findViewById(R.id.rvAds);
        List<View> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The colour of the image the row shows, once its picture has come. */
    static int picture(View row) {
        Drawable image = ((ImageView) row.findViewById(R.id.ivAds)).getDrawable();
        // Pixel (0, 0) of the bitmap; 0 means no bitmap yet, so waits compare against 0. A
        // transparent first pixel would also read as 0.
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getPixel(0, 0) : 0;
    }

    static int visibility(OnlineAdsActivity ads, int id) {
        return ads.findViewById(id).getVisibility();
    }

    /** A cache with the one app "cached", saved the given time ago. */
    void cacheOneApp(long ageMillis) {
        // The image base is the server URL with "api/" replaced by "files/images/". One app whose
        // Link is "cached" means one row shows the cache, while the server gives two.
        OfflineJsonStore.saveAdsJson(app, "{\"getmore_image_path\":\"" + Host.serverUrl.replace("api/", "files/images/")
                + "\",\"data\":[{\"Img_url\":\"app_1.png\",\"Link\":\"cached\"}]}");
        // The save time is stored as a string of epoch milliseconds; now minus the age makes the
        // cache that old.
        TextPrefs.getInstance(app).putString("pref_last_load_time_ads", String.valueOf(System.currentTimeMillis() - ageMillis));
    }

    @Test
    public void templatesShowsEachServedAppWithItsImageAndTapOpensItsLink() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.tvTemplates).performClick();
        OnlineAdsActivity ads = Host.next(home);
        // Waits until both rows exist and each has received its image, not just a placeholder.
        assertTrue(Host.waitFor(() -> rows(ads).size() == 2 && picture(rows(ads).get(0)) != 0 && picture(rows(ads).get(1)) != 0));
        assertEquals(0xFF00ABC1, picture(rows(ads).get(0)));
        assertEquals(0xFF7CB343, picture(rows(ads).get(1)));
        // The server's answer is written to the ads cache.
        assertTrue(OfflineJsonStore.readAdsJson(app).contains("com.example.moreapp.two"));

        rows(ads).get(1).performClick();
        // A row tap opens the store page for its app.
        assertEquals("https://play.google.com/store/apps/details?id=com.example.moreapp.two", started(ads).getDataString());
        shadowOf(app).checkActivities(true);
        rows(ads).get(0).performClick();
        // With no app able to open the link, the row tap shows the google_play_msg toast instead.
        assertEquals(app.getString(R.string.google_play_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cacheServesUnderThreeMinutesAndAfterAFailedFetch() {
        // At 170 s the cache is fresh, so the single cached row shows.
        cacheOneApp(170_000);
        OnlineAdsActivity fresh = Robolectric.buildActivity(OnlineAdsActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> rows(fresh).size() == 1));

        // At exactly 180 s the cache counts as stale. The server's two apps replace it and the
        // save time is renewed within the last minute.
        cacheOneApp(180_000);
        OnlineAdsActivity stale = Robolectric.buildActivity(OnlineAdsActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> rows(stale).size() == 2));
        long savedAt = Long.parseLong(TextPrefs.getInstance(app).getString("pref_last_load_time_ads", "0"));
        assertTrue(System.currentTimeMillis() - savedAt < 60_000);

        cacheOneApp(180_000);
        // Stale cache and failed fetch: the screen falls back to the one cached row and hides the
        // loader.
        APIClient.baseUrl = Host.NO_SERVER;
        OnlineAdsActivity failed = Robolectric.buildActivity(OnlineAdsActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> rows(failed).size() == 1));
        assertEquals(View.GONE, visibility(failed, R.id.rl_loading_pager));
    }

    @Test
    public void answerWithoutAppsShowsRetry() throws Exception {
        // The server answers with an empty data list, which shows retry instead of rows.
        APIClient.baseUrl = Host.answering("{\"data\":[]}");
        OnlineAdsActivity fetched = Robolectric.buildActivity(OnlineAdsActivity.class).setup().get();
        assertTrue(Host.waitFor(() -> visibility(fetched, R.id.llRetry) == View.VISIBLE));
        assertEquals(View.GONE, visibility(fetched, R.id.rl_loading_pager));

        // The answer is kept: while it is fresh the screen shows it from the cache.
        OnlineAdsActivity cached = Robolectric.buildActivity(OnlineAdsActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(cached, R.id.llRetry));
        assertEquals(View.GONE, visibility(cached, R.id.rl_loading_pager));
    }

    @Test
    public void withoutNetworkOrCacheRetryLoadsOnceTheServerAnswers() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network counts as offline. With no cache either, retry shows straight away
        // and no fetch starts.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        OnlineAdsActivity ads = Robolectric.buildActivity(OnlineAdsActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(ads, R.id.llRetry));
        assertEquals(View.GONE, visibility(ads, R.id.rl_loading_pager));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Online again but the server cannot be reached: the retry ends with the loader hidden,
        // retry still visible and no rows.
        APIClient.baseUrl = Host.NO_SERVER;
        ads.findViewById(R.id.btnRetry).performClick();
        assertTrue(Host.waitFor(() -> visibility(ads, R.id.rl_loading_pager) == View.GONE));
        assertEquals(View.VISIBLE, visibility(ads, R.id.llRetry));
        assertTrue(rows(ads).isEmpty());

        APIClient.baseUrl = Host.serverUrl;
        // With the server back, the same retry loads two rows and hides the retry view.
        ads.findViewById(R.id.btnRetry).performClick();
        assertTrue(Host.waitFor(() -> rows(ads).size() == 2));
        assertEquals(View.GONE, visibility(ads, R.id.llRetry));
    }
}
