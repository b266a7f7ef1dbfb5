/*
 * Shows theme categories as tabs, each backed by a VideoRepository fragment, together with an
 * adaptive banner ad. loadCategories chooses between the cached category JSON and a server fetch.
 * If the cache is younger than three hours, it builds the tabs from it. Otherwise it fetches,
 * stores the response through saveThemeData, records the load time in TextPrefs and calls
 * loadCategories again, so the tabs are built from the fresh cache. The categories list is shared
 * by tab setup, the pager adapter and the download-state methods, and the selected page index is
 * kept in MyApplication.seeAllPage.
 */
package com.example.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.model.MediaItem;
import com.example.retrofit.APIClient;
import com.example.songlist.VideoRepository;
import com.example.utils.AdUtils;
import com.example.utils.Logger;
import com.example.utils.NetworkUtils;
import com.example.utils.OfflineJsonStore;
import com.example.utils.TextPrefs;
import com.example.utils.setup.AppInitializer;
import com.example.view.CustomViewPager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.locale.context.wrapper.LocaleContextWrapper;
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

public class SeeAllActivity extends AppCompatActivity {
    /**
     * Tab list where index i is both pager page i and tab i; soundUrl holds the tab title and
     * soundName a number passed to that page's fragment.
     */
    public ArrayList<MediaItem> categories;
    Toolbar toolbar;
    TextView titleText;
    LinearLayout progressLayout;
    LinearLayout retryLayout;
    Button retryButton;
    TextPrefs prefs;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private FrameLayout adContainer;
    private AdView adView;
    private AdSize adSize;
    /**
     * Category title from the "CatName" extra, matched against tab titles in setupTabs;
     * getStringExtra gives null when the extra is absent, and equalsIgnoreCase(null) is false for
     * every tab.
     */
    private String catName = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    /**
     * Handle the press of the back button.
     */
    @Override
    public void onBackPressed() {
        // Back always starts MainActivity and then finishes this activity, both from the system
        // back button and from the toolbar arrow.
        startActivity(new Intent(SeeAllActivity.this, MainActivity.class));
        finish();
    }

    /**
     * Invoke when in activity is created for the first time
     *
     * @param savedInstanceState : Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppInitializer.initialize(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_all);
        MyApplication.seeAllActivity = this;
        MyApplication.applyTransparentStatusBar(this);
        // Any failure while sizing or placing the ad is caught below, so the rest of onCreate
        // still runs without a banner.
        try {
            // Gets a reference to our ad container.
            adContainer = findViewById(R.id.ad_view_container);

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            // Before the first layout pass getWidth returns 0, in which case the full display
            // width is used.
            float adWidthPixels = adContainer.getWidth();
            if (adWidthPixels == 0) {
                adWidthPixels = outMetrics.widthPixels;
            }
            float density = outMetrics.density;
            // Converts pixels to density-independent units for the adaptive banner size, for
            // example 1080 px at density 2.75 gives 392.
            int adWidth = (int) (adWidthPixels / density);
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            ViewGroup.LayoutParams myViewParams = adContainer.getLayoutParams();
            // The cast needs the container's parent to be a LinearLayout; a ClassCastException
            // here is caught by the outer handler and no ad is shown.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) myViewParams;
            // Reserves the banner's height in the container before any ad has loaded.
            linearParams.height = adSize.getHeightInPixels(this);
            adContainer.setLayoutParams(linearParams);
            // The ad view is created in a runnable posted to the main thread, so it runs after
            // onCreate has returned.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        adView = new AdView(SeeAllActivity.this);
                        adView.setAdListener(new AdListener() {
                            @Override
                            public final void onAdFailedToLoad(int errorCode) {
                                Logger.logDebug("Ads", "onAdFailedToLoad");
                            }

                            @Override
                            public final void onAdLoaded() {
                                Logger.logDebug("Ads", "onAdLoaded");
                            }
                        });
                        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
                        // The container is emptied first so it holds only this one ad view.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        adView.setAdSize(adSize);
                        new AdUtils();
                        AdRequest adRequest = AdUtils.buildAdRequest(SeeAllActivity.this);
                        adView.loadAd(adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        toolbar = findViewById(R.id.toolbar_main);
        progressLayout = findViewById(R.id.llProgressbar);
        retryLayout = findViewById(R.id.llRetry);
        retryButton = findViewById(R.id.btnRetry);

        titleText = findViewById(R.id.tvTitleTextAppName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleText.setTextSize(18.0f);
        titleText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_bold.otf"));

        prefs = TextPrefs.getInstance(SeeAllActivity.this);

        try {
            Intent intent = getIntent();
            catName = intent.getStringExtra("CatName");
        } catch (Exception e) {
            catName = "";
            e.printStackTrace();
        }
        // Starts empty so loadOfflineCategories can append to it even when loadCategories took the
        // no-cache path.
        categories = new ArrayList<>();
        // Passing true allows a server fetch; the retry button passes true as well.
        loadCategories(true);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories(true);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * With cached category JSON, rebuilds categories with a "What's New" entry first and checks
     * how old the last server load is. With no cache, it fetches when the network is up and
     * otherwise shows the retry layout. A false isFromServer only stops a new fetch from starting,
     * which keeps the call made after a successful fetch from starting another.
     */
    private void loadCategories(boolean isFromServer) {

        String categoryJson = OfflineJsonStore.readThemeJson(SeeAllActivity.this);
        Logger.logError("offlineCat", "offlineCat : " + categoryJson);
        if (categoryJson != null) {
            retryLayout.setVisibility(View.GONE);
            // A new list replaces the old one, so entries from an earlier call are dropped before
            // the cached categories are appended.
            categories = new ArrayList<>();
            categories.clear();
            MediaItem item = new MediaItem("-1", "What's New");
            categories.add(item);
            String curTimeStamp = String.valueOf(System.currentTimeMillis());
            Logger.logError("curTimeStamp", String.valueOf(curTimeStamp));
            // Without a stored time, the default in the pref is taken as the last load time.
            String lastTimeStamp = prefs.getString("pref_last_load_time", "1570007491990");

            Date date1 = new Date(Long.parseLong(curTimeStamp));
            Date date2 = new Date(Long.parseLong(lastTimeStamp));
            long difference = date1.getTime() - date2.getTime();
            // toHours truncates: a last load at 10:00 with the time now 12:59 gives 2, so the
            // cache is used; at 13:00 it gives 3 and a fetch is started.
            long differenceInHours = TimeUnit.MILLISECONDS.toHours(difference);
            Logger.logError("curTimeStamp", "Difference=>" + differenceInHours);
            if (differenceInHours >= 3) {
                progressLayout.setVisibility(View.VISIBLE);
                if (isFromServer) {
                    // progressLayout is hidden again by the fetch callbacks.
                    fetchThemesFromServer();
                }
            } else {
                // Right after a successful fetch the time was just stored, so the difference is 0
                // and this branch builds the tabs.
                loadOfflineCategories();
            }
        } else {
            if (NetworkUtils.isNetworkAvailable(SeeAllActivity.this)) {
                retryLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                if (isFromServer) {
                    fetchThemesFromServer();
                }
            } else {
                retryLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled here; every item, including that one, is still passed
        // to the superclass.
        if (item.getItemId() == R.id.navSetting) {
            Intent intent = new Intent(SeeAllActivity.this, SettingsActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupTabs() {
        final CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), SeeAllActivity.this);
        // Keeps as many pages on each side as there are categories, so every page's fragment stays
        // created and can be found by tag in markAsDownloaded and updateProgress.
        viewPager.setOffscreenPageLimit(categories.size());
        viewPager.setPagingEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < categories.size(); i++) {
            // The last matching index wins. With no match, seeAllPage keeps whatever value it already
            // held.
            if (categories.get(i).soundUrl.equalsIgnoreCase(catName)) {
                MyApplication.seeAllPage = i;
            }
        }
        viewPager.setCurrentItem(MyApplication.seeAllPage, false);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Each tab gets its own inflated view holding the category title and a divider.
            View view = LayoutInflater.from(this).inflate(R.layout.music_cat_item, null);
            TextView txtTitle = view.findViewById(R.id.textView1);
            txtTitle.setText(categories.get(i).soundUrl);
            // The divider is hidden on the last tab, so dividers appear only between tabs.
            if (i == categories.size() - 1) {
                View dividerView = view.findViewById(R.id.divider);
                dividerView.setVisibility(View.GONE);
            }
            tab.setCustomView(view);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // Keeps the selected page in seeAllPage, which setupTabs reads as the page to open.
                MyApplication.seeAllPage = position;
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
        // The tab strip is made visible only once the tabs are built.
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the full theme data with fixed query values; Retrofit on Android runs these
     * callbacks on the main thread, so they change views directly.
     */
    private void fetchThemesFromServer() {
        APIClient.ApiInterface service = APIClient.getV4Client().create(APIClient.ApiInterface.class);
        Call<JsonObject> call = service.getAllThemes("2018-10-08 22:26:23", "11", "0", "26");
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Logger.logError("Test", "onResponse");
                Logger.logError("RetrofitResponce", String.valueOf(response.body()) + "");
                if (response.isSuccessful()) {
                    Logger.logError("Test", "onResponse Successful");
                    try {
                        Gson gson = new Gson();
                        // The Gson tree is serialised and parsed again as an org.json object, the
                        // type saveThemeData works with.
                        String json = gson.toJson(response.body());
                        JSONObject mainObject = new JSONObject(json);
                        String curTimeStamp = String.valueOf(System.currentTimeMillis());
                        // The load time is stored before saving. saveThemeData catches its own
                        // JSONException, so the time is updated even if saving stops partway, and
                        // for the next three hours whatever cache exists is used.
                        prefs.putString("pref_last_load_time", curTimeStamp);
                        saveThemeData(mainObject);
                        // Rebuilds categories from the cache that was just written, without
                        // starting another fetch.
                        loadCategories(false);
                        progressLayout.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        Logger.logError("RetrofitResponce", "" + e.getMessage());
                        e.printStackTrace();
                        progressLayout.setVisibility(View.GONE);
                    }
                } else {
                    Logger.logError("Test", "onResponse Fali");

                    progressLayout.setVisibility(View.GONE);
                    Toast.makeText(SeeAllActivity.this, "Something went wrong try again later", Toast.LENGTH_LONG).show();
                    // Falls back to any older cache; with none, loadOfflineCategories only shows a
                    // toast.
                    loadOfflineCategories();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Logger.logError("Test", "onFailure");
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(SeeAllActivity.this, "Something went wrong try again later", Toast.LENGTH_LONG).show();
                Logger.logError("RetrofitResponce", "Error :  " + t.getMessage());
                loadOfflineCategories();
            }
        });
    }

    /**
     * Appends the parsed cached categories after the entries already in categories and then builds
     * the tabs; a null parse result leaves the tabs unbuilt.
     */
    private void loadOfflineCategories() {
        String categoryJson = OfflineJsonStore.readThemeJson(SeeAllActivity.this);
        Logger.logError("offlineCat", "offlineCat : " + categoryJson);
        if (categoryJson != null) {
            ArrayList<MediaItem> tabJsonBeans = OfflineJsonStore.parseThemeCategories(categoryJson);
            if (tabJsonBeans != null) {
                categories.addAll(tabJsonBeans);
                setupTabs();
            } else {
                Logger.logError("tabJsonBeans", "tabJsonBeans == null");
            }
        } else {
            Toast.makeText(SeeAllActivity.this, "Internet not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clear the downloading and downloaded flags of the matching visible theme
     *
     * @param themeName : Name of the theme
     */
    public final void markAsDownloaded(String themeName) {
        if (categories == null) {
            return;
        }
        for (int k = 0; k < categories.size(); k++) {
            // Looks up each page by the tag FragmentPagerAdapter gives it, built from the pager's
            // view id and the page index; pages not yet created return null and are skipped.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + k);
            if (fragment != null) {
                VideoRepository videoRepository = ((VideoRepository) fragment);
                if (videoRepository.layoutManager != null && videoRepository.adapter != null) {
                    int first = videoRepository.layoutManager.findFirstVisibleItemPosition();
                    // Clamps the visible range to the list: visible rows 0 to 7 with 5 items give
                    // a last index of 4, and an empty list gives -1, which equals NO_POSITION and
                    // skips the loop.
                    int last = Math.min(videoRepository.layoutManager.findLastVisibleItemPosition(), videoRepository.items.size() - 1);

                    if ((first != RecyclerView.NO_POSITION) && (last != RecyclerView.NO_POSITION) && (videoRepository.recyclerView != null)) {
                        for (int i = first; i <= last; i++) {
                            // Ad rows are skipped before their themeName is compared.
                            if (!videoRepository.items.get(i).isAd) {
                                if (videoRepository.items.get(i).themeName.equalsIgnoreCase(themeName)) {
                                    videoRepository.items.get(i).isDownloading = false;
                                    videoRepository.items.get(i).isDownloaded = false;
                                    videoRepository.adapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Update the progress status
     *
     * @param themeName
     * @param progress
     */
    public final void updateProgress(String themeName, float progress) {
        if (categories == null) {
            return;
        }
        for (int k = 0; k < categories.size(); k++) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + k);
            if (fragment != null) {
                VideoRepository videoRepository = ((VideoRepository) fragment);
                if (videoRepository.layoutManager != null && videoRepository.adapter != null) {
                    int first = videoRepository.layoutManager.findFirstVisibleItemPosition();
                    int last = Math.min(videoRepository.layoutManager.findLastVisibleItemPosition(), videoRepository.items.size() - 1);

                    if ((first != RecyclerView.NO_POSITION) && (last != RecyclerView.NO_POSITION) && (videoRepository.recyclerView != null)) {
                        for (int i = first; i <= last; i++) {
                            if (!videoRepository.items.get(i).isAd) {
                                if (videoRepository.items.get(i).themeName.equalsIgnoreCase(themeName)) {
                                    videoRepository.items.get(i).isDownloading = true;
                                    videoRepository.items.get(i).isDownloaded = false;
                                    // The float is truncated toward zero, so a progress of 42.9 is
                                    // stored as 42.
                                    videoRepository.items.get(i).progress = (int) progress;
                                    videoRepository.adapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Turns a server response into the offline store. Each theme's relative bundle, big thumbnail
     * and sound names get the matching top-level base path as a prefix. It then saves the
     * new-theme list under "WhatsNew", each category's themes under the category name, a category
     * summary, and every theme together under "searchlist".
     */
    public final void saveThemeData(JSONObject jsonObject) {
        try {
            String category_path = jsonObject.getString("category_path");
            String Theme_Bundle = jsonObject.getString("bundle_path");
            String Thumnail_Big = jsonObject.getString("thumb_big_path");
            String Thumnail_Small = jsonObject.getString("thumb_small_path");
            String SoundFile = jsonObject.getString("sound_path");

            // data holds the categories with their themes, while newTheme holds the list saved
            // under "WhatsNew".
            JSONArray mainData = jsonObject.getJSONArray("data");
            Logger.logError("setNewJsonData", String.valueOf(mainData));

            JSONArray mNewJsonMultipleTheme = jsonObject.getJSONArray("newTheme");
            for (int i = 0; i < mNewJsonMultipleTheme.length(); i++) {
                JSONObject jsonNewThemeObject = mNewJsonMultipleTheme.getJSONObject(i);

                String theme_name = jsonNewThemeObject.getString("Theme_Bundle");
                String thumnail_big_url = jsonNewThemeObject.getString("Thumnail_Big");
                String file_name = jsonNewThemeObject.getString("SoundFile");

                // Prefixes in place, for example a base of "b/" and a name of "t1" give "b/t1", so
                // the array saved below carries the full values.
                jsonNewThemeObject.put("Theme_Bundle", Theme_Bundle + theme_name);
                jsonNewThemeObject.put("Thumnail_Big", Thumnail_Big + thumnail_big_url);
                jsonNewThemeObject.put("SoundFile", SoundFile + file_name);
            }

            OfflineJsonStore.saveNewThemeCatJson(this, mNewJsonMultipleTheme.toString(), "WhatsNew");

            // mainArray gets the id, name and theme count of each category; mainThemes collects
            // every theme of every category.
            JSONArray mainArray = new JSONArray();
            JSONArray mainThemes = new JSONArray();
            for (int i = 0; i < mainData.length(); i++) {
                JSONObject jsonCatObject = mainData.getJSONObject(i);
                String categoryId = jsonCatObject.getString("Id");
                String categoryName = jsonCatObject.getString("Cat_Name");
                String totalThemes = jsonCatObject.getString("themes_total_count");

                JSONObject catObject = new JSONObject();
                catObject.put("Id", categoryId);
                catObject.put("Cat_Name", categoryName);
                catObject.put("themes_total_count", totalThemes);
                mainArray.put(catObject);

                JSONArray mThemeJsonArray = jsonCatObject.getJSONArray("themes");
                Logger.logError("TotalTheme", mThemeJsonArray.toString());
                for (int j = 0; j < mThemeJsonArray.length(); j++) {
                    JSONObject jsonObjectLoop = mThemeJsonArray.getJSONObject(j);
                    String theme_name = jsonObjectLoop.getString("Theme_Bundle");
                    String thumnail_big_url = jsonObjectLoop.getString("Thumnail_Big");
                    String file_name = jsonObjectLoop.getString("SoundFile");

                    jsonObjectLoop.put("Theme_Bundle", Theme_Bundle + theme_name);
                    jsonObjectLoop.put("Thumnail_Big", Thumnail_Big + thumnail_big_url);
                    jsonObjectLoop.put("SoundFile", SoundFile + file_name);
                    // The same object, already prefixed, is in both the category's array and
                    // mainThemes.
                    mainThemes.put(jsonObjectLoop);
                }
                // mThemeJsonArray was changed in place, so the stored text holds the prefixed
                // values.
                OfflineJsonStore.saveThemeCatJson(this, mThemeJsonArray.toString(), categoryName);
                Logger.logError("WhatsNewJson", categoryName + "=>" + mThemeJsonArray.toString());
            }
            // The summary is what readThemeJson returns to loadCategories, and "searchlist" is the
            // name SearchActivity loads its grid from.
            OfflineJsonStore.saveThemeJson(this, mainArray.toString());
            OfflineJsonStore.saveThemeCatJson(this, mainThemes.toString(), "searchlist");
            Logger.logError("WhatsNewJson", mainThemes.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one VideoRepository page per entry of categories, so the list must be filled before
     * the adapter is set.
     */
    final class CategoryPagerAdapter extends FragmentPagerAdapter {
        Context context;

        CategoryPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public final Fragment getItem(int position) {
            // soundName must parse as an integer, or getItem throws NumberFormatException.
            return new VideoRepository(categories.get(position).soundUrl, Integer.parseInt(categories.get(position).soundName), categories.get(position).position);
        }

        @Override
        public final int getCount() {
            return categories.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return categories.get(position).soundUrl;
        }
    }
}
