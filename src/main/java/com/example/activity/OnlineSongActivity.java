/*
 * Shows downloadable sound categories as tabs, caches the server's category JSON and refreshes it
 * when the saved copy is three hours old or older, downloads single sounds while reporting
 * progress to the page for their category, and trims a song picked on the device with an ffmpeg
 * process. The load path is onCreate, then loadData, then fetchSoundsFromServer and storeSounds,
 * then loadCategories, then setupTabs. The categories list is shared by the pager adapter,
 * setupTabs and downloadSound. The trim path fills ffmpegArgs and outputPath in onActivityResult
 * before FfmpegTask reads them on a worker thread.
 */
package com.example.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.download.DownloadError;
import com.download.DownloadPauseListener;
import com.download.DownloadProgress;
import com.download.DownloadProgressListener;
import com.download.DownloadResultListener;
import com.download.DownloadStartListener;
import com.download.DownloadStateListener;
import com.download.DownloadManager;
import com.download.request.DownloadRequestBuilder;
import com.locale.context.wrapper.LocaleContextWrapper;
import com.example.audio.AudioPlayer;
import com.example.ffmpeg.AbiFileNames;
import com.example.ffmpeg.ProcessUtils;
import com.example.model.SoundInfo;
import com.example.model.ThemeInfo;
import com.example.model.parcel.LocalSong;
import com.example.retrofit.APIClient;
import com.example.songlist.OnlineSongFragment;
import com.example.utils.Constants;
import com.example.utils.DownloadConfig;
import com.example.utils.AdUtils;
import com.example.utils.TextPrefs;
import com.example.utils.Logger;
import com.example.utils.OfflineJsonStore;
import com.example.utils.NetworkUtils;
import com.example.utils.setup.AppInitializer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mbit.introbit.intromaker.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineSongActivity extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    Toolbar toolbar;
    RelativeLayout loadingLayout;
    private TextView libraryText;
    LinearLayout retryLayout;
    Button retryButton;
    private TextView appNameText;
    private FrameLayout adContainer;
    private AdView adView;

    public ArrayList<ThemeInfo> themes = new ArrayList<>();
    private ArrayList<ThemeInfo> pendingThemes = new ArrayList<>();
    ArrayList<SoundInfo> categories;
    boolean isRefreshing = false;
    public static String currentTitle = "";
    private PageChangeListener pageChangeListener;
    Constants constants;
    TextPrefs prefs;
    AudioPlayer audioPlayer;
    public static int currentTab = -1;
    private AdSize adSize;
    String[] ffmpegArgs;
    String outputPath;


    /**
     * Formats a millisecond count as zero-padded hours, minutes and seconds within the minute; for
     * example 75,500 ms gives 0 hours, 1 minute and 75 − 60 = 15 seconds, so "00:01:15", and any
     * milliseconds left over are dropped.
     */
    private static String formatTime(long startTime) {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(startTime),
                TimeUnit.MILLISECONDS.toMinutes(startTime) % 60,
                TimeUnit.MILLISECONDS.toSeconds(startTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(startTime)));
    }

    /**
     * Wraps the base context before the activity uses it, so resources resolve against the locale
     * that LocaleContextWrapper supplies.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Handles the song picked for request code 1 by building an ffmpeg command that cuts a segment
     * out of it, then running that command in the background. Any other result is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null) {
            LocalSong localSong = data.getParcelableExtra("AUDIO_RES");
            // The picked song's size field is passed to ffmpeg as the start offset, and timestamp
            // minus size as the length. For example, size 5,000 and timestamp 21,000 give "-ss
            // 00:00:05 -t 00:00:16".
            long localSongSize = localSong.size;

            // Creates the download folder first, because ffmpeg does not create missing folders
            // for its output file.
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName+File.separator + DownloadConfig.folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            outputPath = Environment.getExternalStorageDirectory() + File.separator + MyApplication.appFolderName+File.separator + DownloadConfig.folderName + File.separator + "temp.mp3";
            // "-acodec copy" cuts the audio without re-encoding it, and "-y" overwrites any
            // temp.mp3 already there, so every trim reuses the same output path.
            ffmpegArgs = new String[]{
                    AbiFileNames.getFfmpegPath(OnlineSongActivity.this),
                    "-i", localSong.path,
                    "-ss", formatTime(localSongSize), "-t", formatTime(localSong.timestamp - localSongSize),
                    "-acodec", "copy", "-y", outputPath
            };

            Logger.logDebug("tag", "Path : " + outputPath);

            // Runs on the thread pool executor so this task is not queued behind other AsyncTasks
            // on the serial executor.
            new FfmpegTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Logger.logDebug("tag", "Result Not Ok");
        }

    }

    /**
     * Runs the prepared ffmpeg command off the UI thread and shows a modal progress dialog while
     * it runs. When it finishes, it closes the activity.
     */
    public final class FfmpegTask extends AsyncTask<Void, String, Void> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(OnlineSongActivity.this);
            progressDialog.setMessage("Please Waiting...");
            // The dialog cannot be cancelled, so the user cannot leave the screen while ffmpeg is
            // still writing the file.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Process process = null;
            try {
                process = Runtime.getRuntime().exec(ffmpegArgs);
                // Reads the process's error stream until it ends. ffmpeg writes its progress
                // there, and if nobody reads the pipe it can fill up and stall the child process.
                while (!ProcessUtils.isFinished(process)) {

                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String logLine;
                    while ((logLine = reader.readLine()) != null) {
                        Logger.logInfo("TAG", "line : " + logLine);
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Destroys the process whether it finished or an IOException was thrown.
                ProcessUtils.destroy(process);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // Closes the activity once the trim has ended, whether it succeeded or failed.
            finish();


        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Decides whether to use the cached category JSON or ask the server for it. reLoadData is true
     * from onCreate and from the retry button, and false when called back after a fetch, so a
     * refresh that did not save a new timestamp falls back to the cache instead of fetching again
     * and again.
     */
    private void loadData(boolean reLoadData) {

        // getting the json from offline
        String offlineJsonData = OfflineJsonStore.readSoundJson(this);
        Logger.logError("offlineCat", "offlineCat : " + offlineJsonData);

        if (offlineJsonData != null) {
            String curTimeStamp = String.valueOf(System.currentTimeMillis());
            Logger.logError("curTimeStamp", curTimeStamp);

            // Reads the time of the last successful fetch. If none has been saved yet, a fixed
            // default is used instead.
            String saveTimeStamp = prefs.getString("pref_last_load_time_sound" , "1570007491990");

            //convert it to date objects
            Date currentDate = new Date(Long.parseLong(curTimeStamp));
            Date prevDate = new Date(Long.parseLong(saveTimeStamp));

            //finding the differences between two.
            long diff = currentDate.getTime() - prevDate.getTime();

            // Compares whole hours since that fetch. At 3 or more the cache counts as stale; for
            // example 2 h 59 min rounds down to 2, so the cache is used as it is.
            long diffHours = TimeUnit.MILLISECONDS.toHours(diff);

            //checking the difference between two timestamps;
            if (diffHours >= 3) {
                //update data from server
                loadingLayout.setVisibility(View.VISIBLE);

                if (reLoadData) {
                    fetchSoundsFromServer();
                } else {
                    loadCategories();
                }
            } else {
                //cancel update data from server
                loadCategories();
            }
        } else {

            // With no cache at all, the network is the only source. Without a connection, only the
            // retry layout is shown.
            if (NetworkUtils.isNetworkAvailable(this)) {
                retryLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);

                if (reLoadData) {
                    fetchSoundsFromServer();
                }
            } else {
                Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show();
                retryLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Parses the cached category JSON into a new categories list and builds the tabs from it. When
     * no JSON is cached, it shows the retry layout instead. If parsing returns null, the list
     * stays empty, no tabs are built and the loading view is left as it was.
     */
    private void loadCategories() {


        String offlineCat = OfflineJsonStore.readSoundJson(this);
        Logger.logError("offlineCat", "offlineCat : " + offlineCat);
        if (offlineCat != null) {
            ArrayList<SoundInfo> tabJsonBeans = OfflineJsonStore.parseSoundCategories(offlineCat);
            categories = new ArrayList<>();
            categories.clear();

            if (tabJsonBeans != null) {
                categories.addAll(tabJsonBeans);
                setupTabs();

            } else {
                Logger.logError("tabJsonBeans", "tabJsonBeans == null");

            }
        } else {
            retryLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Sets up the banner ad, the toolbar, the library and retry buttons and the title font, then
     * starts loading categories.
     */
    public void onCreate(Bundle savedInstanceState) {
        AppInitializer.initialize(this);
        MyApplication.applyTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sound);
        // Stores this instance in a static field on MyApplication.
        MyApplication.onlineSongActivity = this;
        try {
            adContainer = findViewById(R.id.ad_view_container);
            // Get a display object.
            Display display = getWindowManager().getDefaultDisplay();

            // Gather data for display object
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            float outMetricsDensity = displayMetrics.density;
            // The container usually has no width yet during onCreate because layout has not run,
            // so the display width in pixels is used instead.
            float screenWidth = adContainer.getWidth();
            if (screenWidth == 0) {
                screenWidth = displayMetrics.widthPixels;
            }
            // Converts pixels to density-independent units, which the adaptive banner size
            // expects; for example 1080 px at density 2.75 is about 392.
            screenWidth /= outMetricsDensity;

            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) screenWidth);

            // Sets the container's height to the banner's height before the ad loads, so the space
            // is reserved. The cast requires the container's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
            params.height = adSize.getHeightInPixels(this);
            adContainer.setLayoutParams(params);
            // Creates and loads the AdView in a posted runnable, after the current layout pass.
            // Failures in both parts are only printed.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        adView = new AdView(OnlineSongActivity.this);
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
                        // Clears the container before adding the new AdView, so it only ever holds
                        // one banner.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        adView.setAdSize(adSize);
                        AdRequest adRequest = new AdUtils().buildAdRequest(OnlineSongActivity.this);
                        adView.loadAd(adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
        constants = new Constants();
        audioPlayer = new AudioPlayer();
        toolbar = findViewById(R.id.toolbar);
        loadingLayout = findViewById(R.id.rl_load_sound_activity);
        libraryText = findViewById(R.id.tvLibrary);
        tabLayout = findViewById(R.id.tab_layout);
        retryLayout = findViewById(R.id.llRetry);
        retryButton = findViewById(R.id.btnRetry);
        appNameText = findViewById(R.id.tvTitleTextAppName);

        prefs = TextPrefs.getInstance(this);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Opens the local music picker with a video time of 16000 and request code 1, which
        // onActivityResult matches. It then finishes this activity.
        libraryText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), LocalMusicPagerActivity.class);
                intent.putExtra("video_time", 16000L);
                startActivityForResult(intent, 1);
                finish();
            }
        });

        // Retrying passes true so that a fetch from the server is allowed.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(true);
            }
        });

        Typeface lTypeface = Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_bold.otf");

        appNameText.setTypeface(lTypeface);

        loadData(true);

    }

    /**
     * Requests all sound categories from the server. On success it converts the Gson JsonObject to
     * an org.json object, caches it through storeSounds, records the fetch time and runs loadData
     * again. On an HTTP error or a network failure it hides the loading view and falls back to the
     * cache.
     */
    private void fetchSoundsFromServer() {

        APIClient.ApiInterface apiService = APIClient.getV3Client().create(APIClient.ApiInterface.class);
        String lResult = "11";
        Call<JsonObject> call = apiService.getAllSounds(lResult);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {

                    try {
                        // Serializes the Gson tree and parses it again, because storeSounds works
                        // on org.json types.
                        JSONObject json = new JSONObject(new Gson().toJson(response.body()));
                        storeSounds(json);
                        String s = String.valueOf(System.currentTimeMillis());
                        // The timestamp is saved only after storeSounds returns. If storeSounds
                        // throws, the catch skips this line and the cache still counts as stale.
                        prefs.putString("pref_last_load_time_sound",s);
                        Logger.logError("RetrofitResponce", json.toString());


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Passes false, so a stale result now leads to loadCategories and not to
                    // another request.
                    loadData(false);

                } else {
                    loadingLayout.setVisibility(View.GONE);
                    loadCategories();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                loadCategories();
            }
        });
    }

    /**
     * Attaches the pager adapter and the page listener, links the tabs to the pager, and gives
     * each tab a custom view with its category name. The last tab's divider is hidden.
     */
    private void setupTabs() {
        Logger.logError("setLayout", "setLayout");
        viewPager = findViewById(R.id.viewpager);
        SoundPagerAdapter soundPagerAdapter = new SoundPagerAdapter(getSupportFragmentManager(), this);
        pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(soundPagerAdapter);
        // setupWithViewPager creates one tab per adapter page, and getCount returns
        // categories.size(), so the index i below is valid for categories.
        tabLayout.setupWithViewPager(viewPager);
        Logger.logError("beforeSetLayout", tabLayout.getTabCount() + "");
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabItem = tabLayout.getTabAt(i);
            View view = LayoutInflater.from(this).inflate(R.layout.music_cat_item, null);
            view.findViewById(R.id.llMain).setBackgroundResource(R.drawable.tab_background_drawable_sound);
            TextView tvCategory = view.findViewById(R.id.textView1);
            tvCategory.setText(categories.get(i).name);

            // Only the last tab hides its divider, so no separator line appears after the final
            // category.
            if (i == categories.size() - 1) {
                view.findViewById(R.id.divider).setVisibility(View.INVISIBLE);
            }

            tabItem.setCustomView(view);
        }
        tabLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Stops and releases the shared static MediaPlayer whenever the activity pauses, so a preview
     * does not keep playing in the background. Exceptions are logged, so pause still completes.
     */
    @Override
    public void onPause() {
        super.onPause();

        MediaPlayer playerDynRes = AudioPlayer.mediaPlayer;
        Logger.logError("stopPlaying", String.valueOf(playerDynRes));
        if (playerDynRes != null) {
            try {
                playerDynRes.stop();
                playerDynRes.release();
            } catch (Exception e) {
                Logger.logDebug("ERR", "stopPlaying() = " + e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Creates one OnlineSongFragment per category, passing its name, position, icon URL, sound
     * count and id. FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>",
     * and downloadSound relies on that tag to find the page.
     */
    final class SoundPagerAdapter extends FragmentPagerAdapter {
        Context context;

        public SoundPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // When categories is empty, getCount returns 0, so the pager never asks for a page
            // here.
            if (categories != null && categories.size() > 0) {
                return new OnlineSongFragment(categories.get(position).name, position, categories.get(position).iconUrl, categories.get(position).soundCount, categories.get(position).id);
            }
            return null;
        }

        @Override
        public int getCount() {
            Logger.logError("CategorySize", categories.size() + "");
            return categories.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return categories.get(position).name;
        }
    }

    final class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Saves the selected page index in a static field on OnlineSongFragment.
         */
        public final void onPageSelected(int position) {
            OnlineSongFragment.lastSelectedIndex = position;
        }

        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public final void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Downloads one sound file and passes its start, progress, completion and failure to the page
     * showing its category. The page is found by the category id and the pager's fragment tag.
     */
    public final void downloadSound(final String fileName, final int id) {
        int tabIndex = -1;
        // Finds the tab whose category id matches. If none matches, tabIdx stays −1 and the
        // download still runs, but no page is told about it.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).id == id) {
                tabIndex = i;
                break;
            }
        }
        // The URL is the first category's iconUrl with the file name appended, whichever category
        // the sound belongs to.
        String url = categories.get(0).iconUrl + fileName;
        String dirPath = new DownloadConfig().getDownloadDir();
        String dirName = fileName;
        final int tabIdx = tabIndex;
        // The file is saved under the download directory using the file name as its name.
        DownloadRequestBuilder builder = DownloadManager.create(url, dirPath, dirName).build();
        builder.startListener = new DownloadStartListener() {

            @Override
            public void onStart() {
                if (tabIdx != -1) {
                    // Looks the fragment up on each callback and does not keep a reference to it.
                    // FragmentPagerAdapter only creates pages near the current one, so the lookup
                    // can return null, and then the update is skipped.
                    String fragName = "android:switcher:" + R.id.viewpager + ":" + tabIdx;
                    final Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragName);
                    try {
                        if (fragment != null) {
                            ((OnlineSongFragment) fragment).markDownloading(fileName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        builder.stateListener = new DownloadStateListener() {
        };

        builder.pauseListener = new DownloadPauseListener() {

        };
        builder.progressListener = new DownloadProgressListener() {

            @Override
            public void onProgress(DownloadProgress messageProgress) {
                // Converts the bytes received to a whole percent, rounded down; for example
                // 2,500,000 of 10,000,000 bytes gives 25.
                long percentProgress = (messageProgress.currentBytes * 100) / messageProgress.totalBytes;
                if (tabIdx != -1) {
                    String fragName = "android:switcher:" + R.id.viewpager + ":" + tabIdx;
                    final Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragName);
                    try {
                        if (fragment != null) {
                            ((OnlineSongFragment) fragment).updateDownloadProgress(fileName, percentProgress);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.logError("OnProgressListener", "currentBytes :-  " + messageProgress.currentBytes + "  totalBytes :-  " + messageProgress.totalBytes);
            }
        };
        // Starts the download. onComplete marks the file as downloaded on its page and onError
        // marks it as not downloaded, so the page leaves its in-progress state either way.
        builder.start(new DownloadResultListener() {

            @Override
            public void onComplete() {
                Logger.logError("OnProgressListener", "Complete");
                if (tabIdx != -1) {
                    String fragName = "android:switcher:" + R.id.viewpager + ":" + tabIdx;
                    final Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragName);
                    try {
                        if (fragment != null) {
                            ((OnlineSongFragment) fragment).markDownloaded(fileName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(DownloadError error) {

                Logger.logError("OnProgressListener", "Error");
                if (tabIdx != -1) {
                    String fragName = "android:switcher:" + R.id.viewpager + ":" + tabIdx;
                    final Fragment fragment = getSupportFragmentManager().findFragmentByTag(fragName);
                    try {
                        if (fragment != null) {
                            ((OnlineSongFragment) fragment).markNotDownloaded(fileName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Splits the server response into cached files. It writes one summary array of categories (id,
     * name, sound count and the shared sound_path), one array of sounds per category saved under
     * the category name, and one "searchlist" array that joins all sounds together.
     */
    public final void storeSounds(JSONObject jObjParent) throws JSONException {

        try {
            String diskPath = jObjParent.getString("sound_path");
            JSONArray dataJsonArr = jObjParent.getJSONArray("data");
            Logger.logError("setNewJsonData", String.valueOf(dataJsonArr));
            JSONArray jArrFinalCat = new JSONArray();
            JSONArray searchArrayOld = new JSONArray();
            // A missing key in any category throws before anything below is written. Category
            // files saved earlier in the loop stay on disk.
            for (int i = 0; i < dataJsonArr.length(); i++) {
                JSONObject jObjCategory = dataJsonArr.getJSONObject(i);
                String Sound_Category_Id = jObjCategory.getString("Sound_Category_Id");
                String Category_Name = jObjCategory.getString("Category_Name");
                String sound_total_count = jObjCategory.getString("sound_total_count");
                JSONObject jObjFinalCat = new JSONObject();
                jObjFinalCat.put("Sound_Category_Id", Sound_Category_Id);
                jObjFinalCat.put("Category_Name", Category_Name);
                jObjFinalCat.put("sound_total_count", sound_total_count);
                // The same top-level sound_path is copied into every category entry.
                jObjFinalCat.put("sound_path", diskPath);
                jArrFinalCat.put(jObjFinalCat);
                JSONArray jArrThemes = jObjCategory.getJSONArray("sounds");

                // Category names are used as cache keys, so two categories with the same name
                // share one file and the later one wins.
                OfflineJsonStore.saveSoundCatJson(OnlineSongActivity.this, jArrThemes.toString(), Category_Name);

                Logger.logError("TotalTheme", jArrThemes.toString());
                // Adds this category's sounds to the combined list that is saved as "searchlist".
                for (int k = 0; k < jArrThemes.length(); k++) {
                    searchArrayOld.put(jArrThemes.getJSONObject(k));
                }
            }

            // The category summary is written only after every category has been processed, so a
            // failure part way through leaves the previous summary in place.
            OfflineJsonStore.saveSoundJson(OnlineSongActivity.this, jArrFinalCat.toString());
            OfflineJsonStore.saveSoundCatJson(OnlineSongActivity.this, searchArrayOld.toString(), "searchlist");
            Logger.logError("WhatsNewJson", searchArrayOld.toString());


        } catch (JSONException e) {
            e.printStackTrace();
            // Rethrows after logging, so fetchSoundsFromServer sees the failure and does not save
            // a new fetch time.
            throw e;
        }
    }

}
