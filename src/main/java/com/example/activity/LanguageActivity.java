/*
 * Shows a list of language rows, marks the one saved in preferences, and on a tap stores the
 * chosen name and code, changes the process default locale and the locale held by
 * LocaleContextWrapper, then returns to SettingsActivity. onCreate builds the whole screen in one
 * pass. It sizes and loads an anchored adaptive banner, sets up the toolbar, looks up seventeen
 * row views, highlights the saved row, and attaches one click listener per row. The highlight
 * lives only in each row's View selected flag. The startup chain and the listeners both set the
 * chosen row to true and the others to false. A row tap, the system back button and the toolbar
 * home button all leave the same way: they start SettingsActivity and finish this activity.
 */
package com.example.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.utils.AdUtils;
import com.example.utils.TextPrefs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.example.utils.Logger;
import com.locale.helper.LocaleContextWrapper;
import com.mbit.introbit.intromaker.R;

import java.util.Locale;

/**
 * Activity holding one field per language row, so that every listener built in onCreate can reach
 * all the rows and reset their selected flags. The rows, the preference wrapper and the ad objects
 * are assigned in onCreate and read later from callbacks on the UI thread.
 */
public class LanguageActivity extends AppCompatActivity {
    /**
     * Like the other RelativeLayout row fields, this is assigned by findViewById in onCreate. It
     * is read both by the startup highlight chain and by all seventeen click listeners, which
     * capture the activity fields rather than local copies.
     */
    RelativeLayout arabicLayout;
    Toolbar toolbar;
    TextView titleText;
    /**
     * Wrapper from TextPrefs.getInstance that holds two string entries: the display name of the
     * chosen language, which the onCreate chain compares by name, and its two-letter code. The row
     * listeners write both entries, and onCreate reads both back.
     */
    TextPrefs prefs;
    RelativeLayout frenchLayout;
    RelativeLayout englishLayout;
    RelativeLayout hindiLayout;
    RelativeLayout punjabiLayout;
    RelativeLayout gujaratiLayout;
    RelativeLayout tamilLayout;
    RelativeLayout teluguLayout;
    RelativeLayout kannadaLayout;
    RelativeLayout malayalamLayout;
    RelativeLayout marathiLayout;
    RelativeLayout spanishLayout;
    RelativeLayout portugueseLayout;
    RelativeLayout koreanLayout;
    RelativeLayout nepaliLayout;
    RelativeLayout malayLayout;
    RelativeLayout ukraineLayout;
    /**
     * Saved two-letter code, read in onCreate with "en" as the value when nothing has been stored
     * yet.
     */
    String languageCode;
    /**
     * Saved display name, read with "English" as the value when nothing is stored. It is matched
     * case-insensitively against the names in the highlight chain, so "english" and "ENGLISH" both
     * select the English row.
     */
    String selectedLanguage;
    /**
     * Parent view for the banner. Its height is set from adSize in onCreate before the AdView is
     * created and added, so the space is reserved before any ad loads.
     */
    private FrameLayout adContainer;
    /**
     * Created only inside the posted runnable, so it stays null until that runnable has run. It
     * also stays null if the outer setup fails before post is reached.
     */
    private AdView adView;
    /**
     * Computed in onCreate and read later by the posted runnable. The runnable is posted only
     * after this assignment succeeds, so the runnable always sees a non-null size.
     */
    private AdSize adSize;

    /**
     * Hands the superclass the context returned by wrap instead of base. Resources and
     * configuration read through this activity therefore come from the wrapped context. This runs
     * before onCreate, so the layout and the string resources are resolved through the wrapped
     * context.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.Companion.wrap(base));
    }

    /**
     * Shared exit for every row tap. It starts SettingsActivity and then finishes this activity,
     * so the language screen is not left on the back stack under settings. The final modifier
     * stops subclasses from changing this exit path.
     */
    public final void goToSettings() {
        startActivity(new Intent(LanguageActivity.this, SettingsActivity.class));
        finish();
    }

    /**
     * Replaces the default back behaviour with the same exit as goToSettings. super.onBackPressed
     * is not called, so this activity closes only through the finish call. The toolbar home button
     * is routed here as well, through onOptionsItemSelected.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(LanguageActivity.this, SettingsActivity.class));
        finish();
    }

    /**
     * Does all the setup in order: banner sizing and a posted ad load, toolbar and title, row
     * lookups, the saved-row highlight, and finally the row listeners. The listeners read the row
     * fields and prefs, so those must be assigned before any tap can arrive. Taps arrive only
     * after onCreate returns, so this holds.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.applyTransparentStatusBar(this);
        // The layout must be set before any findViewById below. Without it, every lookup returns
        // null and the first use throws.
        setContentView(R.layout.activity_language);
        // The banner block has its own try. A failure here, such as a missing container or a
        // parent whose layout params are not LinearLayout params, only prints a stack trace. The
        // toolbar and language rows below are still built.
        try {
            adContainer = findViewById(R.id.ad_view_container);

            // Screen metrics supply two values: the density used to convert pixels to dp, and the
            // full screen width used as a fallback width.
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            // The container has not been measured or laid out yet during onCreate, so getWidth
            // normally returns 0 at this point.
            float adWidthPixels = adContainer.getWidth();

            // When the container has no measured width, the banner is sized to the full screen
            // width in pixels instead.
            if (adWidthPixels == 0) {
                adWidthPixels = outMetrics.widthPixels;
            }

            // Converts pixels to dp, the unit the adaptive size call takes, and the cast drops the
            // fraction. For example, 1080 px at density 2.75 gives 392.7, so adWidth is 392.
            int adWidth = (int) (adWidthPixels / density);
            // The Mobile Ads SDK returns an anchored adaptive banner size for that dp width in the
            // orientation the device is in now. Its height depends on the width and the device.
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(LanguageActivity.this, adWidth);

            // The cast requires the container's parent to be a LinearLayout. Any other parent type
            // throws ClassCastException, which the outer catch absorbs, and then no banner is
            // created.
            LinearLayout.LayoutParams containerParams =
                    (LinearLayout.LayoutParams) adContainer.getLayoutParams();

            // Sets the container height to the banner height in pixels before the ad exists. The
            // content below keeps its place whether the ad loads or fails.
            containerParams.height =
                    adSize.getHeightInPixels(LanguageActivity.this);

            adContainer.setLayoutParams(containerParams);

            // post queues the runnable on the UI thread, so it runs after onCreate has returned.
            // By then the toolbar, the rows and the listeners below are already set up, and adSize
            // holds the value computed above.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    // This second try is needed because the outer try cannot catch anything thrown
                    // later inside the runnable. An error while building or loading the AdView is
                    // printed, and the activity keeps running without an ad.
                    try {
                        // Create a new ad view.
                        adView = new AdView(LanguageActivity.this);
                        // The listener only writes a debug log line under the tag Ads. A failed
                        // load changes nothing on screen, so the reserved container height stays
                        // empty.
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                // Code to be executed when an ad finishes loading.
                                Logger.logDebug("Ads", "onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                // Code to be executed when an ad request fails.
                                Logger.logDebug("Ads", "onAdFailedToLoad");
                            }
                        });
                        // The ad unit id comes from a string resource and must be set before
                        // loadAd is called.
                        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
                        // Replace ad container with new ad view.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        // Start loading the ad in the background.
                        adView.setAdSize(adSize);
                        // The request is built by AdUtils using this activity; which targeting or
                        // extras it carries is decided there, not here.
                        AdUtils adUtils = new AdUtils();
                        AdRequest adRequest = adUtils.buildAdRequest(LanguageActivity.this);
                        // loadAd returns immediately; the outcome is reported later through the
                        // listener set above.
                        adView.loadAd(adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // The outer catch only prints. When it is hit, no runnable was posted and the
            // container keeps whatever height it had when the exception occurred.
            e.printStackTrace();
        }

        // The preference wrapper is fetched after the banner block, so an exception in the ad
        // setup cannot leave prefs unset. The highlight chain and the listeners below both depend
        // on it.
        prefs = TextPrefs.getInstance(LanguageActivity.this);
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.tvTitleTextAppName);
        // The title text comes from a string resource looked up through this activity, whose
        // context was wrapped in attachBaseContext.
        titleText.setText(R.string.language_title);
        // The toolbar must be installed as the action bar before getSupportActionBar is called
        // below. Without an action bar, that call returns null and the next line throws.
        setSupportActionBar(this.toolbar);
        // Shows the up button. Its taps reach onOptionsItemSelected as android.R.id.home and are
        // routed to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Hides the action bar's own title, because titleText shows the title with the custom
        // font.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Loads the bold font from the app's assets on every onCreate and applies it only to the
        // title view.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(), "fonts/MuseoSans_bold.otf");
        titleText.setTypeface(typeface);

        // Looks up the seventeen rows. Each id must exist in activity_language; a missing one
        // leaves its field null, and the setSelected calls below throw NullPointerException.
        englishLayout = findViewById(R.id.language_english_layout);
        hindiLayout = findViewById(R.id.language_hindi_layout);
        punjabiLayout = findViewById(R.id.language_punjabi_layout);
        gujaratiLayout = findViewById(R.id.language_gujarati_layout);
        tamilLayout = findViewById(R.id.language_tamil_layout);
        teluguLayout = findViewById(R.id.language_telugu_layout);
        kannadaLayout = findViewById(R.id.language_kannada_layout);
        malayalamLayout = findViewById(R.id.language_malayalam_layout);
        // The id is used exactly as it is spelled in the layout resource; renaming it here alone
        // would leave arabicLayout null.
        arabicLayout = findViewById(R.id.language_arebic_layout);
        marathiLayout = findViewById(R.id.language_marathi_layout);
        spanishLayout = findViewById(R.id.language_spanish_layout);
        portugueseLayout = findViewById(R.id.language_portuguese_layout);
        frenchLayout = findViewById(R.id.language_french_layout);
        koreanLayout = findViewById(R.id.language_korean_layout);
        malayLayout = findViewById(R.id.language_malay_layout);
        nepaliLayout = findViewById(R.id.language_nepali_layout);
        ukraineLayout = findViewById(R.id.language_ukraine_layout);

        // Marks set before the saved name is read. Every branch of the chain below sets all
        // seventeen rows, so when the saved name matches a branch, these two marks are
        // overwritten.
        englishLayout.setSelected(true);
        arabicLayout.setSelected(true);
        // The key strings must match the ones the listeners write, character for character. A
        // different spelling reads back the "English" default instead of the saved choice.
        selectedLanguage = prefs.getString("pref_key_selected_langugae", "English");
        // The code is read into a field, but the highlight below is chosen from the display name
        // alone.
        languageCode = prefs.getString("pref_key_langugage_code", "en");
        // Highlight only the row of the saved language.
        if (selectedLanguage.equalsIgnoreCase("English")) {
            // Example: on a first visit nothing is saved, so selectedLanguage is "English", and
            // this branch marks English and clears the other sixteen rows.
            englishLayout.setSelected(true);
            arabicLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            hindiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            malayLayout.setSelected(false);
            koreanLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Hindi")) {
            hindiLayout.setSelected(true);
            arabicLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            englishLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            malayLayout.setSelected(false);
            koreanLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Gujarati")) {
            gujaratiLayout.setSelected(true);
            arabicLayout.setSelected(false);
            englishLayout.setSelected(false);
            hindiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            malayLayout.setSelected(false);
            koreanLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Arabic")) {
            arabicLayout.setSelected(true);
            englishLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            hindiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            malayLayout.setSelected(false);
            koreanLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Punjabi")) {
            punjabiLayout.setSelected(true);
            arabicLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            hindiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            marathiLayout.setSelected(false);
            englishLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            malayLayout.setSelected(false);
            koreanLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Tamil")) {
            tamilLayout.setSelected(true);
            arabicLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            hindiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            englishLayout.setSelected(false);
            teluguLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            malayLayout.setSelected(false);
            koreanLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Marathi")) {
            marathiLayout.setSelected(true);
            arabicLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            hindiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            englishLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            malayLayout.setSelected(false);
            koreanLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Telugu")) {
            teluguLayout.setSelected(true);
            arabicLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            hindiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            englishLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            malayLayout.setSelected(false);
            koreanLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Kannada")) {
            kannadaLayout.setSelected(true);
            arabicLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            hindiLayout.setSelected(false);
            englishLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            malayLayout.setSelected(false);
            koreanLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Malayalam")) {
            malayalamLayout.setSelected(true);
            arabicLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            hindiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            englishLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            malayLayout.setSelected(false);
            koreanLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Spanish")) {
            spanishLayout.setSelected(true);
            arabicLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            frenchLayout.setSelected(false);
            englishLayout.setSelected(false);
            koreanLayout.setSelected(false);
            malayLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            ukraineLayout.setSelected(false);
            hindiLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Portuguese")) {
            portugueseLayout.setSelected(true);
            arabicLayout.setSelected(false);
            spanishLayout.setSelected(false);
            frenchLayout.setSelected(false);
            englishLayout.setSelected(false);
            koreanLayout.setSelected(false);
            malayLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            ukraineLayout.setSelected(false);
            hindiLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("French")) {
            frenchLayout.setSelected(true);
            englishLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            arabicLayout.setSelected(false);
            koreanLayout.setSelected(false);
            malayLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            ukraineLayout.setSelected(false);
            hindiLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Korean")) {
            koreanLayout.setSelected(true);
            englishLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            arabicLayout.setSelected(false);
            malayLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(false);
            hindiLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Malay")) {
            malayLayout.setSelected(true);
            koreanLayout.setSelected(false);
            englishLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            arabicLayout.setSelected(false);
            nepaliLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(false);
            hindiLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Nepali")) {
            nepaliLayout.setSelected(true);
            malayLayout.setSelected(false);
            koreanLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            arabicLayout.setSelected(false);
            englishLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(false);
            hindiLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
        } else if (selectedLanguage.equalsIgnoreCase("Ukraine")) {
            // In the Ukraine branch the true call is in the middle of the list; the order has no
            // effect on the final flags.
            nepaliLayout.setSelected(false);
            malayLayout.setSelected(false);
            koreanLayout.setSelected(false);
            portugueseLayout.setSelected(false);
            spanishLayout.setSelected(false);
            arabicLayout.setSelected(false);
            englishLayout.setSelected(false);
            frenchLayout.setSelected(false);
            ukraineLayout.setSelected(true);
            hindiLayout.setSelected(false);
            malayalamLayout.setSelected(false);
            gujaratiLayout.setSelected(false);
            kannadaLayout.setSelected(false);
            marathiLayout.setSelected(false);
            punjabiLayout.setSelected(false);
            tamilLayout.setSelected(false);
            teluguLayout.setSelected(false);
        }

        // The listeners below all follow the same steps: store the name and code, set the JVM
        // default locale and the LocaleContextWrapper locale, mark the tapped row, then leave
        // through goToSettings. To add a language, change the stored name, the code, the Locale
        // pair, the row field, this chain and every listener's clearing list together.
        englishLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The stored name must equal the string the onCreate chain compares, here
                // "English". Otherwise the row is not highlighted on the next visit.
                prefs.putString("pref_key_selected_langugae", "English");
                prefs.putString("pref_key_langugage_code", "en");

                // Locale.setDefault changes the default for the whole process, which affects later
                // Locale.getDefault callers such as number and date formatting.
                Locale locale = new Locale("en", "US");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("en", "US");
                // A second Locale with the same language and country is handed to
                // LocaleContextWrapper. That class also supplies the wrap call used in
                // attachBaseContext.
                LocaleContextWrapper.Companion.setLocale(newLocale);

                // These flags only update views on a screen that goToSettings closes straight
                // away. What lasts is the name and code stored in prefs.
                englishLayout.setSelected(true);
                arabicLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                hindiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                frenchLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);


                // Called after the stores and locale changes, so SettingsActivity is created once
                // the new locale has been set.
                goToSettings();
            }
        });
        // Punjabi stores code "pa" and builds the locale pa_IN; the country part exists only in
        // the Locale objects, not in the stored code.
        punjabiLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Punjabi");
                prefs.putString("pref_key_langugage_code", "pa");

                Locale locale = new Locale("pa", "IN");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("pa", "IN");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                punjabiLayout.setSelected(true);
                arabicLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                hindiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                marathiLayout.setSelected(false);
                englishLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                frenchLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);

                goToSettings();
            }
        });
        // Hindi stores "hi" and builds hi_IN, with the same steps as English.
        hindiLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Hindi");
                prefs.putString("pref_key_langugage_code", "hi");

                // The Locale pair and the stored code share the language part "hi"; only the
                // Locale carries the country IN.
                Locale locale = new Locale("hi", "IN");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("hi", "IN");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                hindiLayout.setSelected(true);
                arabicLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                englishLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                frenchLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);

                goToSettings();
            }
        });
        // Marathi stores "mr" and builds mr_IN.
        marathiLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Marathi");
                prefs.putString("pref_key_langugage_code", "mr");

                Locale locale = new Locale("mr", "IN");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("mr", "IN");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                marathiLayout.setSelected(true);
                arabicLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                hindiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                englishLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                frenchLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);


                goToSettings();
            }
        });
        // Gujarati stores "gu" and builds gu_IN.
        gujaratiLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Gujarati");
                prefs.putString("pref_key_langugage_code", "gu");

                Locale locale = new Locale("gu", "IN");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("gu", "IN");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                gujaratiLayout.setSelected(true);
                arabicLayout.setSelected(false);
                englishLayout.setSelected(false);
                hindiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                frenchLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);

                goToSettings();
            }
        });
        // Tamil stores "ta" and builds ta_IN.
        tamilLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Tamil");
                prefs.putString("pref_key_langugage_code", "ta");

                Locale locale = new Locale("ta", "IN");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("ta", "IN");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                tamilLayout.setSelected(true);
                arabicLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                hindiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                englishLayout.setSelected(false);
                teluguLayout.setSelected(false);
                frenchLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);

                goToSettings();
            }
        });
        // Telugu stores "te" and builds te_IN.
        teluguLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Telugu");
                prefs.putString("pref_key_langugage_code", "te");

                Locale locale = new Locale("te", "IN");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("te", "IN");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                teluguLayout.setSelected(true);
                arabicLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                hindiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                englishLayout.setSelected(false);
                frenchLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);

                goToSettings();
            }
        });
        // Kannada stores "kn" and builds kn_IN.
        kannadaLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Kannada");
                prefs.putString("pref_key_langugage_code", "kn");

                Locale locale = new Locale("kn", "IN");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("kn", "IN");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                kannadaLayout.setSelected(true);
                arabicLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                hindiLayout.setSelected(false);
                englishLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                frenchLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);

                goToSettings();
            }
        });
        // Malayalam stores "ml" and builds ml_IN.
        malayalamLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Malayalam");
                prefs.putString("pref_key_langugage_code", "ml");

                Locale locale = new Locale("ml", "IN");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("ml", "IN");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                malayalamLayout.setSelected(true);
                arabicLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                hindiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                englishLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                frenchLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);

                goToSettings();
            }
        });
        // Arabic stores the name "Arabic" and the code "ar", matching the Arabic branch of the
        // startup chain.
        arabicLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Arabic");
                prefs.putString("pref_key_langugage_code", "ar");

                // The Arabic locale pairs language "ar" with country IQ; the stored code keeps
                // only "ar".
                Locale locale = new Locale("ar", "IQ");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("ar", "IQ");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                arabicLayout.setSelected(true);
                englishLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                hindiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                frenchLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);

                goToSettings();
            }
        });
        // Spanish stores "es". Its clearing list starts with other rows and sets spanishLayout in
        // the middle, with the same outcome as the other listeners.
        spanishLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Spanish");
                prefs.putString("pref_key_langugage_code", "es");

                // The Spanish locale is es_AR, so the country part is AR.
                Locale locale = new Locale("es", "AR");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("es", "AR");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                englishLayout.setSelected(false);
                arabicLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(true);
                frenchLayout.setSelected(false);
                ukraineLayout.setSelected(false);

                hindiLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                goToSettings();
            }
        });
        // Portuguese stores "pt" and builds the locale pt_BR.
        portugueseLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Portuguese");
                prefs.putString("pref_key_langugage_code", "pt");

                Locale locale = new Locale("pt", "BR");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("pt", "BR");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                englishLayout.setSelected(false);
                arabicLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(true);
                spanishLayout.setSelected(false);
                frenchLayout.setSelected(false);
                ukraineLayout.setSelected(false);
                hindiLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                goToSettings();
            }
        });

        // French stores "fr" and builds the locale fr_BE.
        frenchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "French");
                prefs.putString("pref_key_langugage_code", "fr");

                Locale locale = new Locale("fr", "BE");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("fr", "BE");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                frenchLayout.setSelected(true);
                englishLayout.setSelected(false);
                arabicLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);
                hindiLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                goToSettings();
            }
        });

        // Korean stores "ko" and builds the locale ko_KR.
        koreanLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Korean");
                prefs.putString("pref_key_langugage_code", "ko");

                Locale locale = new Locale("ko", "KR");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("ko", "KR");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                frenchLayout.setSelected(false);
                englishLayout.setSelected(false);
                arabicLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(true);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);
                hindiLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                goToSettings();
            }

        });

        // Malay stores "ms" and builds the locale ms_MY. The name "Malay" is distinct from
        // "Malayalam", and the chain compares whole strings, so the two rows do not collide.
        malayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Malay");
                prefs.putString("pref_key_langugage_code", "ms");

                Locale locale = new Locale("ms", "MY");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("ms", "MY");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                frenchLayout.setSelected(false);
                englishLayout.setSelected(false);
                arabicLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(true);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);
                hindiLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                goToSettings();
            }
        });
        // Nepali stores "ne" and builds the locale ne_NP.
        nepaliLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                prefs.putString("pref_key_selected_langugae", "Nepali");
                prefs.putString("pref_key_langugage_code", "ne");

                Locale locale = new Locale("ne", "NP");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("ne", "NP");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                frenchLayout.setSelected(false);
                englishLayout.setSelected(false);
                arabicLayout.setSelected(false);
                nepaliLayout.setSelected(true);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(false);
                hindiLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                goToSettings();
            }
        });
        // Ukrainian row: stores the code "uk" and builds the locale uk_UA.
        ukraineLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The stored name is "Ukraine", the same word the onCreate chain tests, so this
                // row is highlighted again on the next visit.
                prefs.putString("pref_key_selected_langugae", "Ukraine");
                prefs.putString("pref_key_langugage_code", "uk");

                Locale locale = new Locale("uk", "UA");
                Locale.setDefault(locale);
                Locale newLocale = new Locale("uk", "UA");
                LocaleContextWrapper.Companion.setLocale(newLocale);

                frenchLayout.setSelected(false);
                englishLayout.setSelected(false);
                arabicLayout.setSelected(false);
                nepaliLayout.setSelected(false);
                malayLayout.setSelected(false);
                koreanLayout.setSelected(false);
                portugueseLayout.setSelected(false);
                spanishLayout.setSelected(false);
                ukraineLayout.setSelected(true);
                hindiLayout.setSelected(false);
                malayalamLayout.setSelected(false);
                gujaratiLayout.setSelected(false);
                kannadaLayout.setSelected(false);
                marathiLayout.setSelected(false);
                punjabiLayout.setSelected(false);
                tamilLayout.setSelected(false);
                teluguLayout.setSelected(false);
                goToSettings();
            }
        });
    }

    /**
     * Handles action bar item taps. Only the home button is handled here; every other id goes to
     * the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button takes the same path as the system back button, ending in
            // SettingsActivity rather than whatever screen opened this one.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                // Other items fall through to the default handling, whose return value tells the
                // framework whether the item was consumed.
                return super.onOptionsItemSelected(item);
        }
    }
}
