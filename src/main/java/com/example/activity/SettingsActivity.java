/*
 * Builds the settings screen: it lays out an adaptive banner ad, fills in the saved language name
 * and the installed version, and routes row taps through one click handler. onCreate wires every
 * row to onClick, which opens the language screen, email feedback, share, external policy pages or
 * a two-step rating dialog. The ad is sized synchronously in onCreate but created and loaded in a
 * posted Runnable, so the adView and adSize fields are shared between the two steps. Back and the
 * toolbar home button both lead to the main screen.
 */
package com.example.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.example.utils.AdUtils;
import com.example.utils.Logger;
import com.example.utils.TextPrefs;
import com.example.utils.setup.AppInitializer;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mbit.introbit.intromaker.R;

import java.util.Locale;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private LinearLayout languageLayout;
    private LinearLayout appInfoLayout;
    private LinearLayout feedbackLayout;
    private LinearLayout rateUsLayout;
    private LinearLayout shareAppLayout;
    private LinearLayout termsLayout;
    private LinearLayout privacyLayout;
    private TextView appNameText;
    private TextView selectedLanguageText;
    private TextView versionText;
    private FrameLayout adContainer;
    private AdView adView;
    private AdSize adSize;

    /**
     * Fires a VIEW intent for the URL; any failure, including no app able to handle it, is only
     * printed, so a tap without a browser does nothing visible.
     */
    private static void openUrl(Context context, String url) {
        try {
            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse(url));
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the base context through the LocaleChanger delegate before the activity uses it, so
     * strings and layouts resolve in the locale chosen in the app rather than the device default.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleChanger.delegate.configureBaseContext(base));
    }

    /**
     * Starts the main screen and finishes this one before the default back handling runs, so back
     * always leads to MainActivity instead of whatever was below in the stack.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        super.onBackPressed();
    }

    /**
     * Every row registered in onCreate lands here; ids without a case fall to the default branch
     * and return without action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llFeedback:
                try {
                    // A SENDTO intent with a mailto URI limits the chooser to email apps; a
                    // failure to start it is printed and the tap is otherwise ignored.
                    Intent emailIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "support@app.example", null));
                    emailIntent.putExtra("android.intent.extra.SUBJECT", "IntroBit Feedback");
                    emailIntent.putExtra("android.intent.extra.TEXT", "Write your feedback here");
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case R.id.llLanguageMain:
                // Finishing here means the language screen must start a new settings or main
                // screen itself, since this instance is gone once the language is picked.
                startActivity(new Intent(this, LanguageActivity.class));
                finish();
                return;
            case R.id.llPrivacy:
                openUrl(this, "http://www.app.example/privacy-policy.html");
                return;
            // Braces scope the dialog variables to this case so the nested listeners can capture
            // them as final locals.
            case R.id.llRateUs: {
                AlertDialog.Builder mainBuilder = new AlertDialog.Builder(this, R.style.AppAlertDialogExit);
                // Not cancelable, so the only ways out are the close icon or choosing a rating.
                mainBuilder.setCancelable(false);
                View dialogView = getLayoutInflater().inflate(R.layout.rate_us_main, null);
                mainBuilder.setView(dialogView);
                final AlertDialog mainDialog = mainBuilder.create();
                mainDialog.show();
                RatingBar rateBar = dialogView.findViewById(R.id.rateBar);
                dialogView.findViewById(R.id.ivCloseRate).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        mainDialog.dismiss();
                    }
                });
                // The listener fires on each rating change, and the first change dismisses the
                // main dialog, so only one rating is acted on per dialog.
                rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public final void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // Below five stars ask for feedback, otherwise go to the rating flow
                        if (rating < 5.0f) {
                            mainDialog.dismiss();
                            AlertDialog.Builder subBuilder = new AlertDialog.Builder(SettingsActivity.this, R.style.AppAlertDialogExit);
                            subBuilder.setCancelable(false);
                            View dialogView = SettingsActivity.this.getLayoutInflater().inflate(R.layout.rate_us_sub, null);
                            subBuilder.setView(dialogView);
                            final AlertDialog subDialog = subBuilder.create();
                            subDialog.show();
                            final EditText mEdtMain = dialogView.findViewById(R.id.edtMain);
                            TextView tvMsgStar = dialogView.findViewById(R.id.tvMsgStar);
                            // Exact float comparisons pick the message; a rating that matches none
                            // of the four, such as zero or a half step, leaves the message view
                            // with its inflated text.
                            if (rating == 1.0f) {
                                tvMsgStar.setText(SettingsActivity.this.getString(R.string.rate_one));
                            } else if (rating == 2.0f) {
                                tvMsgStar.setText(SettingsActivity.this.getString(R.string.rate_two));
                            } else if (rating == 3.0f) {
                                tvMsgStar.setText(SettingsActivity.this.getString(R.string.rate_three));
                            } else if (rating == 4.0f) {
                                tvMsgStar.setText(SettingsActivity.this.getString(R.string.rate_four));
                            }
                            dialogView.findViewById(R.id.ivCloseRate).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    subDialog.dismiss();
                                }
                            });
                            dialogView.findViewById(R.id.tvSubmit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public final void onClick(View v) {
                                    // Blank or whitespace-only input keeps the dialog open and
                                    // shows a toast; otherwise the untrimmed text is sent as the
                                    // email body.
                                    if (mEdtMain.getText().toString().trim().length() > 0) {
                                        subDialog.dismiss();
                                        String mess = mEdtMain.getText().toString();
                                        Intent emailIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "support@app.example", null));
                                        emailIntent.putExtra("android.intent.extra.SUBJECT", "IntroBit Rate Feedback");
                                        emailIntent.putExtra("android.intent.extra.TEXT", mess);
                                        SettingsActivity.this.startActivity(Intent.createChooser(emailIntent, SettingsActivity.this.getString(R.string.send_email)));
                                        return;
                                    }
                                    Toast.makeText(SettingsActivity.this, SettingsActivity.this.getString(R.string.please_enter_val), Toast.LENGTH_SHORT).show();
                                }
                            });
                            return;
                        }
                        // Reached only for a rating of five or more, handing off to
                        // MyApplication.rateApp after closing the dialog.
                        mainDialog.dismiss();
                        MyApplication.rateApp(SettingsActivity.this);
                    }
                });
                return;
            }
            case R.id.llShareApp:
                MyApplication.shareApp(this);
                return;
            case R.id.llTermsofservice:
                openUrl(this, "http://www.app.example/terms-of-service.html");
                return;
            default:
                return;
        }
    }

    /**
     * AppInitializer and the transparent status bar run before super.onCreate and before the
     * content view is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppInitializer.initialize(this);
        MyApplication.applyTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        try {
            // The whole ad setup sits in its own try, so a failure there is printed and the rest
            // of the screen still gets wired below.
            adContainer = findViewById(R.id.ad_view_container);
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            float density = outMetrics.density;
            // Banner width in dp: the container's width, or the screen width before layout
            float adWidthPixels = adContainer.getWidth();
            // Before the first layout pass the container width is normally 0, so the full screen
            // width is used; for example 1080 px at density 2.75 gives 392 dp after the int cast
            // below.
            if (adWidthPixels == 0.0f) {
                adWidthPixels = outMetrics.widthPixels;
            }
            this.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidthPixels / density));
            // The cast requires the container's parent to be a LinearLayout; otherwise the
            // ClassCastException is caught by the outer try and no ad is set up.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
            // Reserving the banner's height now keeps the layout from jumping when the ad arrives
            // later.
            params.height = this.adSize.getHeightInPixels(this);
            adContainer.setLayoutParams(params);
            // Posting defers creating and loading the ad until the container has been attached and
            // laid out, after onCreate returns; this Runnable reads the adSize field set above.
            adContainer.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        SettingsActivity.this.adView = new AdView(SettingsActivity.this);
                        SettingsActivity.this.adView.setAdListener(new AdListener() {
                            @Override
                            public final void onAdLoaded() {
                                Logger.logDebug("Ads", "onAdLoaded");
                            }

                            @Override
                            public final void onAdFailedToLoad(int errorCode) {
                                Logger.logDebug("Ads", "onAdFailedToLoad");
                            }
                        });
                        SettingsActivity.this.adView.setAdUnitId(SettingsActivity.this.getString(R.string.banner_ad_unit_id));
                        // Clearing the container first guarantees it holds only this one AdView.
                        SettingsActivity.this.adContainer.removeAllViews();
                        SettingsActivity.this.adContainer.addView(SettingsActivity.this.adView);
                        // The size is set from the field computed in onCreate; an AdView must have
                        // both size and unit id before loadAd is called.
                        SettingsActivity.this.adView.setAdSize(SettingsActivity.this.adSize);
                        new AdUtils();
                        // The request is built by AdUtils with this activity as context; load
                        // results are only logged through the listener above.
                        AdRequest adRequest = AdUtils.buildAdRequest(SettingsActivity.this);
                        SettingsActivity.this.adView.loadAd(adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.toolbar = findViewById(R.id.toolbar);
        this.languageLayout = findViewById(R.id.llLanguageMain);
        this.appInfoLayout = findViewById(R.id.llAppInfo);
        this.feedbackLayout = findViewById(R.id.llFeedback);
        this.rateUsLayout = findViewById(R.id.llRateUs);
        this.shareAppLayout = findViewById(R.id.llShareApp);
        this.termsLayout = findViewById(R.id.llTermsofservice);
        this.privacyLayout = findViewById(R.id.llPrivacy);
        this.selectedLanguageText = findViewById(R.id.tvSelectedLanguage);
        this.versionText = findViewById(R.id.tvVersionCode);
        this.appNameText = findViewById(R.id.tvTitleTextAppName);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.appNameText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_bold.otf"));
        // Shows the stored language name, or English when nothing has been saved under that key
        // yet.
        this.selectedLanguageText.setText(TextPrefs.getInstance(this).getString("pref_key_selected_langugae", "English"));
        try {
            // Reads versionName from this app's own package info; if the lookup fails the text
            // view keeps its layout default.
            this.versionText.setText("Version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "  ");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Logs the default locale after attachBaseContext, which shows whether the LocaleChanger
        // wrapping took effect.
        Logger.logError("LOCALETEST", "local : " + Locale.getDefault());
        // Click listeners are set last, after all views are found, so no row can be tapped while
        // onClick would see unset fields.
        this.languageLayout.setOnClickListener(this);
        this.appInfoLayout.setOnClickListener(this);
        this.feedbackLayout.setOnClickListener(this);
        this.rateUsLayout.setOnClickListener(this);
        this.shareAppLayout.setOnClickListener(this);
        this.termsLayout.setOnClickListener(this);
        this.privacyLayout.setOnClickListener(this);
    }

    /**
     * The toolbar home button is sent through onBackPressed, so it behaves like back and opens the
     * main screen; the superclass result is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
