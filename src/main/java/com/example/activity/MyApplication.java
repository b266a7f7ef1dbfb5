/*
 * Application object that sets up the app language, crash reporting, ads and the download cache at
 * process start, and holds static fields that activities read and write to share state. onCreate
 * builds the LocaleChanger delegate, takes the saved locale or the best match for the system
 * locales, and applies it; onConfigurationChanged applies it again. Interstitial ads go through
 * loadInterstitialAd, which stores a payload and an action type and then either shows a loaded ad,
 * leaving onAdClosed to run the action, or runs the action at once. Each action sends the payload
 * to the Unity player and finishes a stored activity, or opens the creation player.
 */
package com.example.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.LocaleList;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.example.ffmpeg.AppSettings;
import com.example.utils.AdUtils;
import com.example.utils.Logger;
import com.example.utils.OfflineJsonStore;
import com.example.utils.TextPrefs;
import com.franmontiel.localechanger.AppLocaleChanger;
import com.franmontiel.localechanger.DefaultResolvedLocalePair;
import com.franmontiel.localechanger.LocaleChanger;
import com.franmontiel.localechanger.LocaleChangerDelegate;
import com.franmontiel.localechanger.LocalePersistor;
import com.franmontiel.localechanger.LocalePreference;
import com.franmontiel.localechanger.LocaleResolver;
import com.franmontiel.localechanger.UnsupportedLocaleException;
import com.franmontiel.localechanger.matcher.LanguageMatchingAlgorithm;
import com.franmontiel.localechanger.matcher.MatchingLocales;
import com.franmontiel.localechanger.utils.SystemLocaleRetriever;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.mbit.introbit.intromaker.R;
import com.unity3d.player.UnityPlayer;
import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class MyApplication extends Application {
    /**
     * appDirectory and appDirectoryPath are computed from this once, when the class loads, so
     * assigning a new folder name later does not change them.
     */
    public static String appFolderName = "IntroBit";
    private static MyApplication instance;
    /**
     * The finish methods below call finish() on these static activity references, so the matching
     * one must be set before its interstitial action runs.
     */
    public static SeeAllActivity seeAllActivity;
    public static TextEditAct textEditActivity;
    /**
     * onCreate resets these flags on every process start; finishNotificationActivity clears
     * isPendingFinish.
     */
    public static boolean isAppInitialized, isFlagV, isFlagT, isFlagS, isPendingFinish;
    public static File externalStorageDir = new File(Environment.getExternalStorageDirectory()
            .getAbsolutePath());
    public static File appDirectory = new File(externalStorageDir, appFolderName);
    public static String appDirectoryPath =
            Environment.getExternalStorageDirectory() + File.separator + appFolderName;
    public static String pendingText;
    public static MainActivity mainActivity;
    /**
     * nativeAdPlace is read from preferences in onCreate and is used as a divisor in
     * MyCreationActivity when placing placeholder entries, so it must not be zero.
     */
    public static int mediaIndex = 0, nativeAdPlace;
    public static boolean adsEnabled = true;
    public static int interstitialFrequency = 3;
    /**
     * interstitialType and pendingPayload are written by loadInterstitialAd and read later by
     * onAdClosed and the finish methods.
     */
    private int interstitialType;
    private InterstitialAd interstitialAd;
    private String pendingPayload;
    public static boolean isThemeClicked = true, isDownloadRunning = false, isThemePending = true;
    public static int seeAllPage = 0, homeScrollPosition = 0;
    public static boolean isTemplateLoading = false;
    public static boolean isAudioReady, isVideoReady, isMergeStarted;
    public static NotificationActivity notificationActivity;
    public static String pendingMessageTitle;
    public static SearchActivity searchActivity;
    public static OnlineSongActivity onlineSongActivity;
    public ArrayList<String> cachedFiles = new ArrayList<>();
    public static AppSettings appSettings;
    /**
     * Order matters: when no system locale matches, onCreate falls back to the first entry, en-US.
     */
    public static final List<Locale> supportedLocales = Arrays.asList(
            new Locale("en", "US"), //English
            new Locale("ar", "IQ"), //Arabic
            new Locale("gu", "IN"), //Gujarati
            new Locale("hi", "IN"), //Hindi
            new Locale("kn", "IN"), //Kannada
            new Locale("ml", "IN"), //Malayalam
            new Locale("mr", "IN"), //Marathi
            new Locale("pa", "IN"), //Punjabi
            new Locale("ta", "IN"), //Tamil
            new Locale("te", "IN"), //Telugu
            new Locale("es", "AR"), //Spanish
            new Locale("pt", "BR"), //Portuguese
            new Locale("fr", "BE"), //French
            new Locale("ko", "KR"), //Korean
            new Locale("ms", "MY"), //Malay
            new Locale("ne", "NP"), //Nepali
            new Locale("uk", "UA") //Ukrainian
    );

    /**
     * Returns the object that onCreate assigned; it is null before onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * On API 21 and later this lets the window draw the system bar backgrounds, makes the status
     * and navigation bars transparent and puts the gradient drawable behind the whole window so it
     * shows through the bars; on older versions nothing changes.
     */
    @TargetApi(21)
    public static void applyTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();

            Drawable background = activity.getResources().getDrawable(R.drawable.gradiant_color);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Sends plain text with the app name and its store link straight to startActivity without a
     * chooser; any failure, such as no app handling the send, is printed and swallowed.
     */
    public static void shareApp(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(com.olokobayusuf.natrender.R.string.app_name) + " Music" + " : " + "Video Status Maker" + " : " + "https://play.google.com/store/apps/details?id=" + context.getPackageName());
            intent.setType("text/plain");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decrypts with Blowfish using the bytes of getAppKey's string as the key and the provider's
     * default mode and padding. Every failure, including a null key from getAppKey, is caught and
     * logged here, so callers never get the declared exception and the output file may be missing.
     */
    public static void decryptFile(File encryptedFile, File decryptedFile, Context context) throws Exception {
        try {

            SecretKeySpec secret = new SecretKeySpec(getAppKey(context).getBytes(), "Blowfish");
            // Create the cipher
            Cipher cipher = Cipher.getInstance("Blowfish");
            // Initialize the cipher for decryption
            cipher.init(Cipher.DECRYPT_MODE, secret);

            // Read the encrypted file and write the decrypted bytes to the target file
            FileInputStream fis = new FileInputStream(encryptedFile);
            // The buffer is sized to the file's length and filled by one read call.
            byte[] fileData = new byte[(int) encryptedFile.length()];
            fis.read(fileData);
            // doFinal decrypts the whole buffer in one step and removes the padding.
            byte[] decryptedFileData = cipher.doFinal(fileData);
            FileOutputStream fos = new FileOutputStream(decryptedFile);
            fos.write(decryptedFileData);
            fis.close();
            fos.close();
            Logger.logDebug("Partical", "File decrypted successfully!");
        } catch (Exception e) {
            Logger.logDebug("Partical", "File Not decrypted successfully!");
            e.printStackTrace();
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK lets this start from a non-activity context; if no app
     * handles the market scheme, a toast is shown instead.
     */
    public static void rateApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, context.getString(R.string.google_play_msg), Toast.LENGTH_SHORT).show();
        }
    }

    // Key is the Base64 SHA digest of the app's signing certificate
    private static String getAppKey(Context context) {
        // The loop overwrites strResult for each signature, so with several signers the last one's
        // digest is the key. Flag 0 is Base64.DEFAULT, whose output ends in a newline that becomes
        // part of the key: a 20-byte SHA-1 digest gives 28 characters plus the newline, 29 bytes
        // in all.
        String strResult = "";

        try {
            PackageInfo ingfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : ingfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                strResult = new String(Base64.encode(md.digest(), 0));
            }
            Logger.logDebug("HasKey", "key is : " + strResult);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return strResult;
    }

    /**
     * A configuration change can reset the locale to the system one, so the chosen locale is
     * applied again; this relies on the delegate that onCreate created.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LocaleChangerDelegate delegate = LocaleChanger.delegate;

        // Reapply the selected locale after a configuration change
        delegate.appLocaleChanger.change(delegate.currentLocale);
    }

    /**
     * Locale setup comes first so the delegate exists before any activity's attachBaseContext
     * calls it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Context applicationContext = getApplicationContext();
        List<Locale> locales = supportedLocales;
        LanguageMatchingAlgorithm matchingAlgorithm = new LanguageMatchingAlgorithm();
        LocalePreference matchingPreference = LocalePreference.PreferSupportedLocale;
        // Application.onCreate runs once per process, so this only trips if LocaleChanger.delegate was
        // assigned before this point.
        if (LocaleChanger.delegate != null) {
            throw new IllegalStateException("LocaleChanger is already initialized");
        }
        // The resolver gets the supported list, the system locales (the full LocaleList on API 24
        // and later, only the default locale below that), the matching algorithm and a preference
        // for supported locales.
        LocaleChangerDelegate delegate = new LocaleChangerDelegate(new LocalePersistor(applicationContext),
                new LocaleResolver(locales,
                Build.VERSION.SDK_INT >= 24 ? SystemLocaleRetriever.mapToListOfLocales(LocaleList.getDefault())
                : Collections.singletonList(Locale.getDefault()), matchingAlgorithm, matchingPreference),
                new AppLocaleChanger(applicationContext));
        LocaleChanger.delegate = delegate;
        // Restore the stored locale, falling back to the best supported match
        Locale locale = LocalePersistor.load();
        // A stored locale that the resolver rejects is dropped, which sends control into the
        // fallback branch below.
        if (locale != null) {
            try {
                delegate.currentLocale = delegate.resolver.resolve(locale);
            } catch (UnsupportedLocaleException unsupported) {
                locale = null;
            }
        }
        // The fallback matches the supported list against the system locales and saves the
        // supported locale, so the next start resolves it through the branch above.
        if (locale == null) {
            LocaleResolver resolver = delegate.resolver;
            MatchingLocales match = resolver.matchingAlgorithm.findDefaultMatch(resolver.supportedLocales, resolver.systemLocales);
            DefaultResolvedLocalePair resolved;
            if (match != null) {
                resolved = new DefaultResolvedLocalePair(match.getSupportedLocale(), match.getPreferredLocale(resolver.preference));
            } else {
                // With no match, for example when the only system locale is not in the supported
                // list at all, en-US becomes both the resolved and the saved locale.
                resolved = new DefaultResolvedLocalePair(resolver.supportedLocales.get(0), resolver.supportedLocales.get(0));
            }
            delegate.currentLocale = resolved.resolvedLocale;
            LocalePersistor.save(resolved.supportedLocale);
        }
        // Runs on both paths, after delegate.currentLocale has been assigned.
        delegate.appLocaleChanger.change(delegate.currentLocale);

        isAppInitialized = true;
        isFlagS = false;
        isFlagT = false;
        isFlagV = false;
        pendingText = "";
        isPendingFinish = false;
        new CrashHandler(this);

        // The three SDK calls share one try, so if the ads SDK throws, Firebase and Crashlytics
        // are not initialized either.
        try {
            String appID = getString(R.string.admob_app_id);
            MobileAds.initialize(this, appID);
            FirebaseApp.initializeApp(this);
            Fabric.with(this, new Crashlytics());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Creating the ad object also requests the first ad, so one may already be loaded by the
        // time loadInterstitialAd is first called.
        createInterstitialAd();
        clearCacheFiles();

        try {
            // If this read throws, nativeAdPlace keeps its default of zero.
            nativeAdPlace = TextPrefs.getInstance(this).preferences.getInt("pref_key_native_ad_place", 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes each direct child of the download folder. File.delete removes a subfolder only if it
     * is empty, and errors are printed and ignored.
     */
    private void clearCacheFiles() {
        try {
            String filePath = OfflineJsonStore.ensureDownloadDir(this);

            File fileDir = new File(filePath);
            if (fileDir.isDirectory()) {
                String[] children = fileDir.list();
                if (children != null) {
                    for (int index = 0; index < children.length; index++) {
                        new File(fileDir, children[index]).delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a fresh ad into the current object; it does nothing when no object exists yet.
     */
    private void requestInterstitial() {
        Logger.logDebug("AdTest", "requestInterstitial");
        try {
            if (interstitialAd != null) {
                interstitialAd.loadAd(new AdUtils().buildAdRequest(this));
            } else {
                Logger.logDebug("AdTest", "requestInterstitial Null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the ready branch is taken, the follow-up action is not run here; the listener's
     * onAdClosed() runs it later. Otherwise the ad is created or reloaded and the action runs at
     * once.
     */
    public final void loadInterstitialAd(String payload, int interstitialType) {
        Logger.logDebug("AdTest", "LoadInterstitialAd My Creation : " + interstitialType);
        try {
            // Both values are stored before anything is shown, because the listener's onAdClosed()
            // reads them later.
            this.interstitialType = interstitialType;
            this.pendingPayload = payload;
            // The ad is shown only if it has finished loading; the action then waits for
            // onAdClosed.
            if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
                this.interstitialAd.show();
            } else {
                // With no ready ad, a new object is created, which also requests an ad, or the
                // existing one is reloaded, and the action runs at once without an ad.
                if (this.interstitialAd == null) {
                    createInterstitialAd();
                } else if (!this.interstitialAd.isLoaded()) {
                    requestInterstitial();
                }
                // Mapping: 0 finishes the see-all screen, 1 the main screen, 2 opens the creation
                // player, 3 finishes the notification screen, 4 the text editor; any other value
                // runs nothing. For example, type 2 with no loaded ad opens the player straight
                // away.
                if (this.interstitialType == 0) {
                    finishSeeAllActivity();
                } else if (this.interstitialType == 1) {
                    finishMainActivity();
                } else if (this.interstitialType == 2) {
                    openMyCreation();
                } else if (this.interstitialType == 3) {
                    finishNotificationActivity();
                } else if (this.interstitialType == 4) {
                    finishTextActivity();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the cached file list and asks the runtime for a garbage collection, which it may
     * ignore.
     */
    public final void clearCache() {
        cachedFiles.clear();
        System.gc();
    }

    /**
     * Each call replaces any previous ad object and listener with new ones.
     */
    public final void createInterstitialAd() {
        Logger.logDebug("AdTest", "LoadInterstitialAd My Creation");
        try {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_adv));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    Logger.logDebug("AdTest", "onAdClosed");
                    requestInterstitial();
                    if (interstitialType == 0) {
                        finishSeeAllActivity();
                    } else if (interstitialType == 1) {
                        finishMainActivity();
                    } else if (interstitialType == 2) {
                        openMyCreation();
                    } else if (interstitialType == 3) {
                        finishNotificationActivity();
                    } else if (interstitialType == 4) {
                        finishTextActivity();
                    }
                }

                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.logDebug("AdTest", "OnAdLoaded");
                }

                @Override
                public final void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.logDebug("AdTest", "onAdFailedToLoad");
                }
            });
            requestInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the stored payload to the Unity object and method named here, then closes the text
     * editor activity.
     */
    public final void finishTextActivity() {
        UnityPlayer.UnitySendMessage("SelectText", "LoadText", pendingPayload);
        textEditActivity.finish();
    }

    public final void finishSeeAllActivity() {
        UnityPlayer.UnitySendMessage("LoadTemplate", "LoadAssetBundleWithSong", pendingPayload);
        seeAllActivity.finish();
    }

    public final void finishMainActivity() {
        UnityPlayer.UnitySendMessage("LoadTemplate", "LoadAssetBundleWithSong", pendingPayload);
        mainActivity.finish();
    }

    /**
     * After this the static reference is null, so it must be assigned again before another type 3
     * action runs.
     */
    public final void finishNotificationActivity() {
        UnityPlayer.UnitySendMessage("LoadTemplate", "LoadAssetBundleWithSong", pendingPayload);
        isPendingFinish = false;
        notificationActivity.finish();
        notificationActivity = null;
    }

    /**
     * NEW_TASK is needed because this starts an activity from the application context; the player
     * gets a bundle saying it came from a preview, with video index 0.
     */
    public final void openMyCreation() {
        try {
            Logger.logInfo("MBIT", " My App finishCreation");
            Intent intent = new Intent(this, MyCreationPlayer.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_from_preview", true);
            bundle.putInt("video_index", 0);
            intent.putExtra("video_info", bundle);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
