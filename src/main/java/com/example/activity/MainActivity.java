/*
 * Shows a home screen of theme categories that come from a local JSON cache refreshed from a
 * remote API, with an adaptive banner ad at the top and ad placeholder rows mixed into the list.
 * Building the views and loading data depend on the external-storage write permission: onCreate
 * does it when the permission is already granted, and otherwise onResume,
 * onRequestPermissionsResult and a settings dialog keep asking until it is granted. loadCategories
 * uses the stored last load time to choose between the cache and the network. fetchThemes rewrites
 * the cache through setJsonData and then calls loadCategories again, and loadOfflineCategories
 * passes the cached rows to setupAdapter, which inserts ad slots into the shared categories list.
 */
package com.example.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adapter.CategoryAdapter;
import com.example.callback.ResultCallback;
import com.example.model.MediaItem;
import com.example.retrofit.APIClient;
import com.example.utils.AdUtils;
import com.example.utils.FfmpegInstaller;
import com.example.utils.Logger;
import com.example.utils.NetworkUtils;
import com.example.utils.OfflineJsonStore;
import com.example.utils.TextPrefs;
import com.example.utils.startup.AppInitializer;
import com.example.view.EmptyRecyclerView;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mbit.introbit.intromaker.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    CategoryAdapter adapter;
    /**
     * Rows for the adapter. After setupAdapter runs, this list holds the categories with ad
     * placeholder items between them, and the adapter is given this same list object.
     */
    private ArrayList<MediaItem> categories;
    LinearLayout llRetry;

    Button btnRetry;

    EmptyRecyclerView rvMainCategory;
    Toolbar toolbar;
    LinearLayout llProgressbar;
    TextView tvTemplates;
    TextView tvRateUs;
    TextView tvMyVideos;
    TextView tvShareApp;
    TextView tvMbit;
    TextView tvTitleTextAppName;
    /**
     * Stores pref_last_load_time. It is assigned in initialize, so loadCategories and fetchThemes
     * must not run before initialize has run.
     */
    TextPrefs prefs;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Computed in onCreate and read later by the posted runnable that creates the AdView.
     */
    private AdSize adSize;
    /**
     * True for two seconds after a first back press. A second press within that window closes the
     * screen.
     */
    private boolean backPressedOnce = false;

    private static void applyFont(Context context, TextView view) {
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MuseoSans_Reg.otf"));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleChanger so that resources resolve in the locale it has
        // configured. This has to happen here, before the activity looks up any resource.
        super.attachBaseContext(LocaleChanger.delegate.configureBaseContext(newBase));
    }

    @Override
    public void onBackPressed() {
        // On a second press within the window, this finishes the activity held in
        // UnityPlayerActivity.instance as well as this one.
        if (backPressedOnce) {
            UnityPlayerActivity.instance.finish();
            finish();
            return;
        }

        backPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.please_click_back_again), Toast.LENGTH_SHORT).show();

        // The Handler is created on the main thread, so the reset runs there 2000 ms later and
        // re-arms the single-press warning.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before setContentView, so the layout is inflated only
        // after this initialisation.
        AppInitializer.apply(this);
        // Publishes this instance through a static MyApplication field so that other code can
        // reach the current home screen.
        MyApplication.mainActivity = this;
        MyApplication.applyTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {

            this.adContainer = findViewById(R.id.ad_view_container);
            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // This variable holds the display density (pixels per dp). It serves below as the
            // divisor that converts a pixel width into dp for the ad size API.
            float widthPixels = outMetrics.density;
            float adWidthPixels = this.adContainer.getWidth();
            // The container reports a width of 0 until its first layout pass, which has not
            // happened yet in onCreate, so the full screen width in pixels is used instead.
            if (adWidthPixels == 0.0f) {
                adWidthPixels = outMetrics.widthPixels;
            }
            // Example: a screen 1080 px wide at density 2.75 gives 1080 / 2.75 = 392.7, which is
            // cast to 392 dp for the banner size.
            this.adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidthPixels / widthPixels));


            // The cast requires the container's parent to be a LinearLayout. If it is not, the
            // ClassCastException goes to the outer catch and no ad is set up.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
            // Reserving the banner height now keeps the rest of the layout from shifting when the
            // ad arrives later.
            layoutParams.height = adSize.getHeightInPixels(this);
            adContainer.setLayoutParams(layoutParams);

            // Posting defers creation of the AdView until the current message finishes, after
            // setContentView and the code below have run.
            this.adContainer.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        adView = new AdView(MainActivity.this);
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
                        // Clearing the container first guarantees that the new AdView is its only
                        // child.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        // The size is fixed here, before loadAd is called, using the value
                        // computed in onCreate.
                        adView.setAdSize(adSize);
                        AdUtils adUtils = new AdUtils();
                        AdRequest adRequest = adUtils.buildAdRequest(MainActivity.this);
                        adView.loadAd(adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        // When the permission is not granted yet, nothing is bound here. The setup then happens in
        // onRequestPermissionsResult, or in onResume after the user returns from the settings
        // screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            bindViews();
            initialize();
            setClickListeners();
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens SettingsActivity and finishes this activity. The event is still
        // passed on to super afterwards.
        if (item.getItemId() == R.id.navSetting) {
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run before initialize and setClickListeners, because both dereference these fields.
     */
    private void bindViews() {
        toolbar = findViewById(R.id.toolbar_main);
        this.llProgressbar = findViewById(R.id.llProgressbar);
        this.llRetry = findViewById(R.id.llRetry);
        this.btnRetry = findViewById(R.id.btnRetry);
        this.rvMainCategory = findViewById(R.id.rvMainCategory);
        this.tvTitleTextAppName = findViewById(R.id.tvTitleTextAppName);
        this.tvTemplates = findViewById(R.id.tvTemplates);
        this.tvMyVideos = findViewById(R.id.tvMyVideos);
        this.tvRateUs = findViewById(R.id.tvRateUs);
        this.tvShareApp = findViewById(R.id.tvShareApp);
        this.tvMbit = findViewById(R.id.tvMbit);
    }

    private void initialize() {
        // The toolbar becomes the action bar with its title hidden. The app name is shown through
        // tvTitleTextAppName instead.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        applyFonts();

        // Must be set before loadCategories, which reads the stored load time through it.
        prefs = TextPrefs.getInstance(this);

        categories = new ArrayList<>();

        // Passing true allows a network fetch when the cache is missing or stale.
        loadCategories(true);
    }

    private void applyFonts() {
        tvTitleTextAppName.setTextSize(18);
        applyFont(this, tvTitleTextAppName);
        applyFont(this, tvTitleTextAppName);
        applyFont(this, tvRateUs);
        applyFont(this, tvShareApp);
        applyFont(this, tvMyVideos);
        applyFont(this, tvTemplates);
        applyFont(this, tvMbit);
    }

    private void setClickListeners() {

        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the whole load with a fetch allowed, which is the same as the first
                // load.
                loadCategories(true);
            }
        });

        tvMyVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MyCreationActivity.class));
                // Opening creations finishes this activity. Templates, below, leaves it on the
                // back stack.
                finish();
            }
        });

        tvTemplates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, OnlineAdsActivity.class));
            }
        });

        tvRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.rateApp(MainActivity.this);
            }
        });

        tvShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.shareApp(MainActivity.this);
            }
        });

        tvMbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the package is installed, its launcher intent is started. When the package
                // has no launchable activity the intent is null and nothing happens.
                if (isPackageInstalled("com.fogg.photovideomaker", MainActivity.this)) {
                    Intent intent = MainActivity.this.getPackageManager().getLaunchIntentForPackage("com.fogg.photovideomaker");
                    if (intent != null) {
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.fogg.photovideomaker"));
                    // Opens the store page as a new task that replaces any existing one. When no
                    // app handles market: URIs, the catch below shows a toast instead.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    try {
                        MainActivity.this.startActivity(intent);
                        return;
                    } catch (ActivityNotFoundException ex) {
                        MainActivity mainActivity = MainActivity.this;
                        Toast.makeText(mainActivity, mainActivity.getString(R.string.google_play_msg), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        });

    }


    /**
     * The result depends only on whether NameNotFoundException is thrown. Flag 1 is
     * PackageManager.GET_ACTIVITIES, whose returned data is not used.
     */
    private static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 1);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * Appends cached rows to categories without clearing it; loadCategories clears the list first
     * and puts the What's New row at the front. A null cache shows the retry row. A parse result
     * of null is only logged, and the progress view stays as it was.
     */
    private void loadOfflineCategories() {
        String offlineCat = OfflineJsonStore.readThemeJson(this);
        Logger.logError("offlineCat", "offlineCat : " + offlineCat);
        if (offlineCat != null) {
            ArrayList<MediaItem> searchcatlist = OfflineJsonStore.parseThemeCategories(offlineCat);
            if (searchcatlist != null) {
                categories.addAll(searchcatlist);
                setupAdapter();
            } else {
                Logger.logError("tabJsonBeans", "tabJsonBeans == null");
            }
        } else {
            this.llRetry.setVisibility(View.VISIBLE);
            this.llProgressbar.setVisibility(View.GONE);
        }
    }

    /**
     * With a cache present, a fetch happens only when the hours since the last load reach
     * MyApplication.interstitialFrequency; otherwise the cache is shown. With no cache, a fetch
     * needs a network connection, and with neither the retry row is shown.
     */
    private void loadCategories(boolean fromJson) {
        String offlineCat = OfflineJsonStore.readThemeJson(this);

        Logger.logError("offlineCat", "offlineCat : " + offlineCat);
        if (offlineCat != null) {
            this.llRetry.setVisibility(View.GONE);
            // Starts a fresh list whose first row is the What's New item with id "-1". Cached
            // categories are appended after it by loadOfflineCategories.
            categories = new ArrayList();
            categories.clear();
            MediaItem mediaItemNew = new MediaItem("-1", "What's New");
            categories.add(mediaItemNew);
            String curTimeStamp = String.valueOf(System.currentTimeMillis());
            Logger.logError("curTimeStamp", String.valueOf(curTimeStamp));
            // A fixed default timestamp is used when no load time has been stored yet. A stored
            // value that is not a decimal long would make Long.parseLong below throw.
            String oldTimeStamp = prefs.getString("pref_last_load_time", "1570007491990");
            Date d1 = new Date(Long.parseLong(curTimeStamp));
            Date d2 = new Date(Long.parseLong(oldTimeStamp));

            // The difference is negative if the clock now reads earlier than the stored time. In
            // that case hours is 0 or less, and the cache is used.
            long diffe = d1.getTime() - d2.getTime();

            // toHours truncates, so 89 minutes counts as 1 hour. Example with
            // interstitialFrequency 24: 30 hours triggers a fetch, while 5 hours reads the cache.
            long hours = TimeUnit.MILLISECONDS.toHours(diffe);
            String diff = String.valueOf(hours);
            Logger.logError("curTimeStamp", "Difference=>" + String.valueOf(diff));

            // Cached data is too old: reload from the server
            if (hours >= MyApplication.interstitialFrequency) {
                this.llProgressbar.setVisibility(View.VISIBLE);
                // fromJson is false only in the reload that fetchThemes triggers. There the fetch
                // is skipped so one request cannot start another, and the progress view stays
                // visible.
                if (fromJson) {
                    fetchThemes();
                }
            } else {
                loadOfflineCategories();
            }

        } else if (NetworkUtils.isNetworkAvailable(this)) {
            this.llRetry.setVisibility(View.GONE);
            this.llProgressbar.setVisibility(View.VISIBLE);
            if (fromJson) {
                fetchThemes();
            }
        } else {
            this.llRetry.setVisibility(View.VISIBLE);
            this.llProgressbar.setVisibility(View.GONE);
        }
    }

    private void setupAdapter() {


        // A copy is taken so the loop below can rebuild categories in place from it.
        ArrayList<MediaItem> arrayList = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            arrayList.add(this.categories.get(i));
        }

        Logger.logDebug("NativeAds", "Size : " + arrayList.size());

        categories.clear();
        int position = 0;
        // Trace with five categories C1 to C5. After C1 the size is 1, and 2 % 3 ≠ 0. After C2 the
        // size is 2, 3 % 3 == 0, so a placeholder goes in at index 2. C3 and C4 follow with a
        // placeholder at index 5, then C5, giving 7 rows. An even number of categories ends with a
        // placeholder.
        for (int j = position; j < arrayList.size(); j++) {
            categories.add(arrayList.get(j));
            // Insert a native ad placeholder after every second category
            if ((categories.size() + 1) % 3 == 0) {
                Logger.logDebug("NativeAds", "Add : " + String.valueOf(j));
                MediaItem mediaItem = new MediaItem();
                mediaItem.downloaded = true;
                categories.add(mediaItem);
            }
        }

        Logger.logDebug("NativeAds", "Size : " + arrayList.size());

        // A tap reports a category name. The callback opens SeeAllActivity with that name as the
        // "CatName" extra, ignores the color and finishes this screen.
        adapter = new CategoryAdapter(this, categories, new ResultCallback() {
            @Override
            public void onResult(String name, int color) {
                startActivity(new Intent(MainActivity.this, SeeAllActivity.class).putExtra("CatName", name));
                finish();
            }
        });

        // A single-column grid. The decoration adds the vertical gaps between rows.
        rvMainCategory.setLayoutManager(new GridLayoutManager(1));
        rvMainCategory.addItemDecoration(new SpacingItemDecoration());
        rvMainCategory.setAdapter(adapter);
        // The position saved in MyApplication.homeScrollPosition by the scroll listener below is passed back
        // each time the list is rebuilt.
        rvMainCategory.scrollToPosition(MyApplication.homeScrollPosition);
        // Each scroll stores the first visible position, so that a rebuilt list reopens at the
        // same row.
        rvMainCategory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager mlayoutmanager = (GridLayoutManager) MainActivity.this.rvMainCategory.getLayoutManager();
                if (mlayoutmanager != null) {
                    int position = mlayoutmanager.findFirstVisibleItemPosition();
                    MyApplication.homeScrollPosition = position;
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * Requests every theme from the API with four fixed string arguments and stores the answer
     * through setJsonData. On any failure it falls back to the cached categories.
     */
    private void fetchThemes() {
        String themeCall = "2018-10-08 22:26:23";
        String themeCall2 = "11";
        String themeCall3 = "0";
        String themeCall4 = "26";
        APIClient.ApiInterface apiService = (APIClient.ApiInterface) APIClient.getV4Client().create(APIClient.ApiInterface.class);
        // The call is asynchronous. Retrofit on Android delivers these callbacks on the main
        // thread, which is why they touch views directly.
        apiService.getAllThemes(themeCall, themeCall2, themeCall3, themeCall4).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Logger.logError("Test", "onResponse");
                Logger.logError("RetrofitResponce", String.valueOf("" + response.body()));
                if (response.isSuccessful()) {
                    Logger.logError("Test", "onResponse Successful");
                    try {
                        // Converts the Gson tree to org.json by serialising it to a string and
                        // parsing that string again.
                        JSONObject jResponse = new JSONObject(new Gson().toJson(response.body()));
                        String lastLoadTime = String.valueOf(System.currentTimeMillis());
                        // The time is stamped before setJsonData runs, so loadCategories(false)
                        // sees 0 elapsed hours and reads the fresh cache. The stamp is kept even
                        // if setJsonData stops partway, because setJsonData catches its own
                        // JSONException.
                        prefs.putString("pref_last_load_time", lastLoadTime);
                        setJsonData(jResponse);
                        loadCategories(false);
                        llProgressbar.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        Logger.logError("RetrofitResponce", String.valueOf("" + e.getMessage()));
                        e.printStackTrace();
                        llProgressbar.setVisibility(View.GONE);
                    }
                } else {
                    Logger.logError("Test", "onResponse Fali");
                    llProgressbar.setVisibility(View.GONE);
                    Toast.makeText(MainActivity.this, "Something went wrong try again later", Toast.LENGTH_LONG).show();
                    // Falls back to the cache. If no cache exists, loadOfflineCategories shows the
                    // retry row.
                    loadOfflineCategories();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.logError("Test", "onFailure");
                llProgressbar.setVisibility(View.GONE);
                Toast.makeText(MainActivity.this, "Something went wrong try again later", Toast.LENGTH_LONG).show();
                Logger.logError("RetrofitResponce", "Error :  " + t.getMessage());
                loadOfflineCategories();
            }
        });
    }

    /**
     * Rewrites the offline cache from one API response. Every theme file name is prefixed with its
     * base path, then four kinds of data are saved: the new themes, each category's themes, a
     * summary of all categories, and all themes combined.
     */
    public void setJsonData(JSONObject jsonObject) {
        try {
            // Both values are discarded, but getString throws when a key is absent, so the
            // response must contain these keys or nothing is saved.
            jsonObject.getString("category_path");
            String bundlePath = jsonObject.getString("bundle_path");
            String thumbBigPath = jsonObject.getString("thumb_big_path");
            jsonObject.getString("thumb_small_path");
            String soundPath = jsonObject.getString("sound_path");


            JSONArray categoryJson = jsonObject.getJSONArray("data");

            Logger.logError("setNewJsonData", String.valueOf(categoryJson));

            JSONArray catWhatJson = jsonObject.getJSONArray("newTheme");


            // Each prefix is joined by plain string concatenation: a bundle_path of "b/" and a
            // Theme_Bundle of "x" give "b/x". No separator is added.
            for (int k = 0; k < catWhatJson.length(); k++) {
                JSONObject catWhat = catWhatJson.getJSONObject(k);
                String themeBundle2 = catWhat.getString("Theme_Bundle");
                String thumbPic = catWhat.getString("Thumnail_Big");
                String soundFile = catWhat.getString("SoundFile");
                catWhat.put("Theme_Bundle", bundlePath + themeBundle2);
                catWhat.put("Thumnail_Big", thumbBigPath + thumbPic);
                catWhat.put("SoundFile", soundPath + soundFile);

            }
            // Saved before the category loop runs. A JSONException later on leaves this save in
            // place while the other caches keep their old content.
            OfflineJsonStore.saveNewThemeCatJson(this, catWhatJson.toString(), "WhatsNew");
            JSONArray catData = new JSONArray();
            JSONArray catTheme = new JSONArray();
            for (int i = 0; i < categoryJson.length(); i++) {
                JSONObject category = categoryJson.getJSONObject(i);


                String Id = category.getString("Id");
                String catName = category.getString("Cat_Name");
                String themesTotalCount = category.getString("themes_total_count");


                // A summary entry holds only Id, Cat_Name and themes_total_count; the themes
                // themselves are stored separately.
                JSONObject catDataObject = new JSONObject();
                catDataObject.put("Id", Id);
                catDataObject.put("Cat_Name", catName);
                catDataObject.put("themes_total_count", themesTotalCount);
                catData.put(catDataObject);
                JSONArray catJson2 = category.getJSONArray("themes");

                Logger.logError("TotalTheme", catJson2.toString());

                // The objects are changed in place, so catJson2 and catTheme hold the same objects
                // with the prefixed values.
                for (int j = 0; j < catJson2.length(); j++) {
                    JSONObject catJson = catJson2.getJSONObject(j);
                    String themeBundlen = catJson.getString("Theme_Bundle");
                    String thumpicn = catJson.getString("Thumnail_Big");
                    String sndfilen = catJson.getString("SoundFile");
                    catJson.put("Theme_Bundle", bundlePath + themeBundlen);
                    catJson.put("Thumnail_Big", thumbBigPath + thumpicn);
                    catJson.put("SoundFile", soundPath + sndfilen);
                    catTheme.put(catJson);
                }
                OfflineJsonStore.saveThemeCatJson(this, catJson2.toString(), catName);
                Logger.logError("WhatsNewJson", catName + "=>" + catJson2.toString());
            }
            // Saves the summary of all categories, then every theme of every category combined
            // under "searchlist".
            OfflineJsonStore.saveThemeJson(this, catData.toString());
            OfflineJsonStore.saveThemeCatJson(this, catTheme.toString(), "searchlist");
            Logger.logError("WhatsNewJson", catTheme.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set once a request has been made, so that onResume does not ask again on every resume.
     */
    private boolean permissionRequested = false;

    /**
     * When the permission is already granted, this only initialises FfmpegInstaller. With true it
     * shows a non-cancelable dialog that leads to the app settings page or exits. With false it
     * shows the system permission prompt.
     */
    private void requestStoragePermission(boolean isRequestPermission) {
        String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            FfmpegInstaller.init(this);
            return;
        }

        if (isRequestPermission) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppAlertDialog);
            builder.setTitle("Necessary permission");
            builder.setCancelable(false);
            builder.setMessage("Allow Required Permission");
            builder.setPositiveButton("settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is set before the settings page opens, so the next onResume checks
                    // whether the permission was granted there.
                    returnedFromSettings = true;
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 111);
                }
            });
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.show();
        } else {
            // Request code 123 is the one onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, permissions, 123);
        }
    }

    private boolean resumedFromSettings = false;
    private boolean returnedFromSettings = false;

    @Override
    public void onResume() {
        super.onResume();


        // Below API 23 permissions are granted at install, so this check passes on those versions
        // and FfmpegInstaller is initialised on every resume.
        if (Build.VERSION.SDK_INT >= 23
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The system prompt itself pauses and resumes the activity. Without this guard, each
            // resume while the prompt is open would trigger another request.
            if (!permissionRequested || resumedFromSettings) {
                resumedFromSettings = false;
                returnedFromSettings = false;
                permissionRequested = true;
                requestStoragePermission(false);
            }
        } else {
            FfmpegInstaller.init(this);
        }
        // returnedFromSettings is set only by the settings button in the dialog. On the first
        // resume after that, the views are built if permission was granted. resumedFromSettings is
        // then set so that a later resume, while still denied, asks again through the branch
        // above. Once the views are built the flag is cleared, so later resumes build nothing.
        if (returnedFromSettings) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                bindViews();
                initialize();
                setClickListeners();
                returnedFromSettings = false;
            }
            resumedFromSettings = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request was interrupted. That case is ignored.
        if (requestCode == 123 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bindViews();
                initialize();
                setClickListeners();

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                // A denial with no rationale to show means the system will not prompt again, so
                // the dialog pointing to the app settings is shown instead. A denial with a
                // rationale does nothing, and onResume will not ask again until
                // resumedFromSettings is set.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionRequested = true;
                    requestStoragePermission(true);
                }
            }
        }
    }

    /**
     * Gives every row the same vertical padding, in pixels rather than dp.
     */
    public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        SpacingItemDecoration() {
            this.spacing = 10;
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            // Half of the spacing goes above each row and half below, so adjacent rows are 5 + 5 =
            // 10 px apart. With an odd spacing, integer division would drop 1 px.
            outRect.bottom = this.spacing / 2;
            outRect.top = this.spacing / 2;

        }
    }

}
