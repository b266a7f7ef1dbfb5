/*
 * Shows one theme parsed from a pending notification message and lets the user download it or,
 * once its files are on disk, start it. onCreate builds an adaptive banner ad, parses
 * MyApplication.pendingMessageTitle into currentItem, and marks the item downloaded only when both
 * its soundPath and bundlePath files exist. Taps on the thumbnail or create button either decrypt
 * the bundle into a .unity3d file and pass it to playItem, or call downloadItem, which starts a
 * SoundDownloader. The public showDownloadProgress and showIdleState methods switch the progress
 * views and reset currentItem's flags. The activity stores itself in
 * MyApplication.notificationActivity from onCreate until back is pressed.
 */
package com.example.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.download.SoundDownloader;
import com.example.model.ThemeItem;
import com.example.utils.AdUtils;
import com.example.view.Indicator;
import com.example.utils.Logger;
import com.example.utils.NetworkUtils;
import com.example.utils.OfflineJsonStore;
import com.example.utils.startup.AppInitializer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mbit.introbit.intromaker.R;

import java.io.File;

public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The theme on screen: onCreate fills it from the parsed message, or with an empty ThemeItem
     * when parsing returns null.
     */
    public ThemeItem currentItem;

    /**
     * These three views are swapped as a group by showDownloadProgress and showIdleState.
     */
    public Indicator progressIndicator;
    public TextView counterView;
    public ImageView thumbDownloadView;
    Toolbar toolbar;
    private LinearLayout downloadMask;
    private ImageView thumbView;
    private TextView videoNameView;
    private FrameLayout adContainer;
    private AdView adView;
    private AdSize adSize;
    private Button createButton;

    /**
     * The first argument is the .unity3d file path. It is joined with the item's gameObjectName and
     * soundPath, separated by '?', for example "/dl/song.unity3d?ID?/themes/x".
     * UnityPlayerActivity.instance must already be set, or this throws.
     */
    public static void playItem(ThemeItem item, String themePath) {
        // gameObjectName and soundPath are appended as they are, so a '?' inside either would add
        // an extra field to the joined string.
        String mClickThemeForAds = themePath + "?" + item.gameObjectName + "?" + item.soundPath;
        Logger.logDebug("itemClick", "mClickThemeForAds  : " + mClickThemeForAds);
        UnityPlayerActivity.instance.initializeUi();
        // Both flags are updated before the interstitial load is requested, so they are already in
        // place when loadInterstitialAd runs.
        MyApplication.isThemeClicked = true;
        MyApplication.isThemePending = false;
        MyApplication.getInstance().loadInterstitialAd(mClickThemeForAds, 3);
    }

    /**
     * Finds the toolbar's title TextView by scanning its children for one whose text equals the
     * toolbar title, applies an 18sp bold asset font, and stops at the first match. If no child
     * matches, nothing changes.
     */
    private void styleToolbarTitle() {
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            View childAt = this.toolbar.getChildAt(i);
            if (childAt instanceof TextView) {
                TextView titleTextView = (TextView) childAt;
                if (titleTextView.getText().equals(this.toolbar.getTitle())) {
                    titleTextView.setTextSize(18.0f);
                    Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_bold.otf");
                    titleTextView.setTypeface(customFont);
                    return;
                }
            }
        }
    }

    /**
     * Only one download may run at a time. isDownloadRunning is set before the downloader is created, so a
     * second tap while it is set only shows a toast. Clearing the flag is left to other code. The
     * empty item that stands in for a message that is no theme has nothing to download.
     */
    private void downloadItem() {
        // Returns without a toast, so a tap on an item without a URL gives no feedback.
        if (currentItem == null || currentItem.soundUrl == null) {
            return;
        }
        // The network is checked first, so with no connection the no-internet toast shows even
        // while another download is running.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (!MyApplication.isDownloadRunning) {
                MyApplication.isDownloadRunning = true;
                new SoundDownloader(this.currentItem);
            } else {
                Toast.makeText(this, getResources().getString(R.string.please_wait_another), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets system UI visibility flags on the decor view by API level: one value for 12 to 18, a
     * combined value from 19 on, and nothing at 11 or below. Called before super.onCreate and
     * again in onResume, so the flags are re-applied whenever the activity returns to the front.
     */
    private void applyImmersiveMode() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            getWindow().getDecorView().setSystemUiVisibility(8);
        } else if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(4096 | 2);
        }
    }

    /**
     * The progress value is shown as a bare number, for example 42 shows "42". The item is marked
     * downloading but not downloaded.
     */
    public final void showDownloadProgress(int progress) {
        thumbDownloadView.setVisibility(View.GONE);
        progressIndicator.setVisibility(View.VISIBLE);
        counterView.setVisibility(View.VISIBLE);
        counterView.setText(String.valueOf(progress));
        currentItem.isDownloaded = false;
        currentItem.isDownloading = true;
    }

    /**
     * Restores the download icon and clears both flags, so the next tap on the thumbnail or create
     * button goes to downloadItem again.
     */
    public final void showIdleState() {
        thumbDownloadView.setVisibility(View.VISIBLE);
        progressIndicator.setVisibility(View.GONE);
        counterView.setVisibility(View.GONE);
        currentItem.isDownloaded = false;
        currentItem.isDownloading = false;
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity with ChangeTheme set to 1 instead of only returning, then
        // finishes this activity and clears the application's reference to it.
        MyApplication.isPendingFinish = false;
        Logger.logDebug("Notification", "OnBackpres Call");
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("ChangeTheme", 1);
        startActivity(intent);
        finish();
        MyApplication.notificationActivity = null;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The create button and the thumbnail share one path: a downloaded item is played from
            // its decrypted .unity3d copy, otherwise a download starts.
            case R.id.btnCreate:
            case R.id.ivThumb:
                if (currentItem.isDownloaded) {
                    // The decrypted file is named after the bundle's base name inside the download
                    // directory. An existing copy is reused, so decryption runs only when that
                    // file is missing.
                    File unityFileDir = new File(OfflineJsonStore.ensureDownloadDir(this) + File.separator
                            + OfflineJsonStore.getFileBaseName(currentItem.bundlePath) + ".unity3d");
                    if (unityFileDir.exists()) {
                        playItem(currentItem, unityFileDir.getAbsolutePath());
                        return;
                    }

                    File songFileDir = new File(currentItem.bundlePath);
                    // A decryption failure is only printed. The exists check after it decides
                    // between playing and the error toast.
                    try {
                        MyApplication.decryptFile(songFileDir, unityFileDir, this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (unityFileDir.exists()) {
                        playItem(currentItem, unityFileDir.getAbsolutePath());
                        return;
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.somthing_is_wrong), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // An item that is not downloaded goes to the same download as the download icon.
                downloadItem();
                return;
            case R.id.ivThumbDownload:
                downloadItem();
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // AppInitializer and the immersive flags run before super.onCreate. The static reference
        // set here is cleared only in onBackPressed.
        AppInitializer.init(this);
        MyApplication.notificationActivity = this;
        applyImmersiveMode();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notification);

        MyApplication.getInstance().createInterstitialAd();
        try {
            adContainer = findViewById(R.id.ad_view_container);

            Display display = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            // Layout has not run yet during onCreate, so getWidth returns 0 here and the screen
            // width is normally what gets used.
            float adWidthPixels = adContainer.getWidth();
            // If the container hasn't been laid out yet, use the full screen width.
            if (adWidthPixels == 0) {
                adWidthPixels = outMetrics.widthPixels;
            }
            // The adaptive size takes a width in dp: for example 1080 px at density 2.625 gives
            // 411 dp after truncation.
            int adWidth = (int) (adWidthPixels / density);

            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

            // The container's height is fixed to the banner's pixel height before any ad loads,
            // reserving the space. The cast needs the container to sit in a LinearLayout. Any
            // failure in this block is caught, so the screen still opens without a banner.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
            layoutParams.height = adSize.getHeightInPixels(this);
            adContainer.setLayoutParams(layoutParams);

            // Creating and loading the AdView is posted to the container's queue, so it runs after
            // onCreate returns, with its own catch separate from the outer one.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Create an ad.
                        adView = new AdView(NotificationActivity.this);
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                Logger.logDebug("Ads", "onAdLoaded");
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                Logger.logDebug("Ads", "onAdFailedToLoad");
                            }
                        });
                        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
                        // Add the AdView to the view hierarchy.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        // Set the adaptive ad size to the ad view.
                        adView.setAdSize(adSize);
                        // Create an ad request.
                        new AdUtils();
                        AdRequest adRequest = AdUtils.buildAdRequest(NotificationActivity.this);
                        // Start loading the ad.
                        adView.loadAd(adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar = findViewById(R.id.toolbar);
        thumbView = findViewById(R.id.ivThumb);
        videoNameView = findViewById(R.id.tvVideoName);
        counterView = findViewById(R.id.tvCounter);
        thumbDownloadView = findViewById(R.id.ivThumbDownload);
        progressIndicator = findViewById(R.id.indicator);
        downloadMask = findViewById(R.id.downloadMask);
        createButton = findViewById(R.id.btnCreate);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        styleToolbarTitle();
        try {
            this.currentItem = OfflineJsonStore.parseTheme(MyApplication.pendingMessageTitle);
            if (this.currentItem == null) {
                this.currentItem = new ThemeItem();
            }
            if (this.currentItem != null) {
                // The thumbnail shows the placeholder drawable until Glide loads thumbnailUrl.
                Glide.with(this).load(this.currentItem.thumbnailUrl).apply(new RequestOptions().placeholder(R.drawable.defaule_song_drawable)).into(this.thumbView);
                this.videoNameView.setText(this.currentItem.themeName);
                this.counterView.setText("0");
                // The item counts as downloaded only when both the sound path and the bundle path
                // exist. If either is missing, the download icon stays visible.
                String mThemeDir = currentItem.soundPath;
                File mThemePathFile = new File(mThemeDir);
                File musicFileDir = new File(this.currentItem.bundlePath);
                if (mThemePathFile.exists() && musicFileDir.exists()) {
                    currentItem.isDownloaded = true;
                } else {
                    currentItem.isDownloaded = false;
                }
                if (currentItem.isDownloaded) {
                    // A downloaded item clears isPendingFinish, as onBackPressed also does.
                    MyApplication.isPendingFinish = false;
                    thumbDownloadView.setVisibility(View.GONE);
                } else {
                    thumbDownloadView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Listeners are attached outside the try, so they are registered even when theme setup
        // threw.
        this.thumbView.setOnClickListener(this);
        this.thumbDownloadView.setOnClickListener(this);
        this.createButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A menu item with this id is routed to onBackPressed, which starts MainActivity. The
        // super call still runs afterwards.
        if (item.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyImmersiveMode();
    }
}
