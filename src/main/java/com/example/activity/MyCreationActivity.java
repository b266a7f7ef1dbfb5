/*
 * Screen that lists the videos the app has saved, found in MediaStore by path under
 * FileUtils.appDir, in a grid with an adaptive banner ad above or below it. onCreate sets up the
 * window, the banner and the views, then loadVideos fills videoList, putting hidden placeholder
 * entries at native ad slots, and shows either the empty layout or the grid. LoadVideosTask strips
 * the placeholders, places them again and refreshes the grid, findVideoIndex turns a path into a
 * position that ignores placeholders, and shareVideo sends one entry through a chooser.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adapter.VideoAdapter;
import com.example.model.LocalFile;
import com.example.utils.AdUtils;
import com.example.utils.FileUtils;
import com.example.utils.Logger;
import com.example.utils.startup.AppInitializer;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mbit.introbit.intromaker.R;

import java.io.File;
import java.util.ArrayList;

public class MyCreationActivity extends AppCompatActivity {
    /**
     * Holds real entries and placeholders whose isHidden is true, so positions in it, such as the
     * one shareVideo takes, count the placeholders.
     */
    public ArrayList<LocalFile> videoList;
    public VideoAdapter videoAdapter;
    private Toolbar toolbar;
    private Button createNowButton;
    public LinearLayout noVideoLayout;
    public RecyclerView recyclerView;
    TextView appNameText;
    private FrameLayout adContainer;
    private AdView adView;
    private AdSize adSize;
    public int pendingPosition;


    /**
     * Loads the typeface from assets again on every call.
     */
    private static void applyCustomFont(Context context, TextView textView) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MuseoSans_bold.otf"));
    }

    /**
     * Flag 1 is GET_ACTIVITIES; the result is used only to check that the package exists, and
     * NameNotFoundException means it is not installed.
     */
    private static boolean isPackageInstalled(String packageName, Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, 1);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    /**
     * Wraps the base context so this activity's resources use the locale that the delegate chose.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // Depends on LocaleChanger.delegate, which MyApplication.onCreate sets before any activity is
        // created.
        super.attachBaseContext(LocaleChanger.delegate.configureBaseContext(base));
    }

    /**
     * Opens the main screen before closing this one; super.onBackPressed then also finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        AppInitializer.init(this);

        // The window flags and background are set before super.onCreate and setContentView.
        MyApplication.applyTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycreations);
        MyApplication.isAppInitialized = true;
        try {
            // Resets the shared media index and empties the application's cached file list.
            MyApplication.mediaIndex = 0;
            MyApplication.getInstance().clearCache();
            // Broadcasts MEDIA_MOUNTED with the app folder's URI, which older media scanners
            // answer with a rescan; any exception it raises is caught so the screen still opens.
            sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED", Uri.fromFile(FileUtils.appDir)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            adContainer = findViewById(R.id.ad_view_container);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display defaultDisplay = getWindowManager().getDefaultDisplay();
            defaultDisplay.getMetrics(displayMetrics);
            float density = displayMetrics.density;
            // The container has not been laid out yet during onCreate, so its width is normally 0
            // and the screen width is used instead. For example, 1080 px at density 3.0 gives a
            // banner width of 360 dp.
            float width = adContainer.getWidth();
            if (width == 0.0f) {
                width = displayMetrics.widthPixels;
            }
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (width / density));
            // The cast requires the container's parent to be a LinearLayout; its height is set to
            // the banner height before the ad loads.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
            layoutParams.height = adSize.getHeightInPixels(this);
            adContainer.setLayoutParams(layoutParams);
            // Creating the AdView is deferred to a posted runnable, so it runs on a later pass of
            // the main thread's message queue.
            adContainer.post(new Runnable() {
                @Override
                public final void run() {
                    try {
                        adView = new AdView(MyCreationActivity.this);
                        adView.setAdListener(new AdListener() {
                            @Override
                            public final void onAdLoaded() {
                                Logger.logDebug("Ads", "onAdLoaded");
                            }

                            @Override
                            public final void onAdFailedToLoad(int errorCode) {
                                Logger.logDebug("Ads", "onAdFailedToLoad");
                            }
                        });
                        adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
                        // Clears the container first so it only ever holds one AdView.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        adView.setAdSize(adSize);
                        AdRequest build = new AdUtils().buildAdRequest(MyCreationActivity.this);
                        adView.loadAd(build);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar = findViewById(R.id.toolbar);
        createNowButton = findViewById(R.id.iv_create_now);
        noVideoLayout = findViewById(R.id.rl_novideo);
        recyclerView = findViewById(R.id.rvAlubmPhotos);
        appNameText = findViewById(R.id.tvTitleTextAppName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        applyCustomFont(this, appNameText);
        applyCustomFont(this, createNowButton);
        loadVideos();
        // A placeholder can only be added after at least nativeAdPlace minus one real entries, so
        // an empty list means no saved videos.
        if (videoList.size() <= 0) {
            noVideoLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noVideoLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        videoAdapter = new VideoAdapter(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // The spacing decoration assumes a two-column layout, because it picks the sides by even
        // or odd position.
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        recyclerView.setAdapter(videoAdapter);
        createNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint({"NewApi"})
            public final void onClick(View view) {
                Intent singleInstance = new Intent(MyCreationActivity.this, MainActivity.class);
                // CLEAR_TOP reuses a MainActivity already on the back stack and closes the
                // activities above it.
                singleInstance.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(singleInstance);
                MyCreationActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button behaves the same as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries videos whose path contains the app folder, newest first, and keeps only files that
     * still exist, whose title does not start with the game-capture prefix and whose path is
     * outside the excluded folder. The duration column is stored in the entry's size field.
     */
    private void loadVideos() {
        videoList = new ArrayList();
        String[] strArray = new String[]{"_data", "_id", "bucket_display_name", "duration", "title", "datetaken", "_display_name"};
        Uri EXTERNAL_CONTENT_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = getContentResolver().query(EXTERNAL_CONTENT_URI, strArray, "_data like '%" + FileUtils.appDir.getAbsolutePath() + "%'", null, "datetaken DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("duration");
                int columnIndex2 = cursor.getColumnIndex("_data");
                int columnIndex3 = cursor.getColumnIndex("title");
                int columnIndex4 = cursor.getColumnIndex("datetaken");
                do {
                    LocalFile video = new LocalFile();
                    video.size = cursor.getLong(columnIndex);
                    video.path = cursor.getString(columnIndex2);
                    video.title = cursor.getString(columnIndex3);
                    video.timestamp = cursor.getLong(columnIndex4);
                    if (new File(video.path).exists() && !video.title.startsWith("game_capturing") && !video.path.contains("VideoCommunityDir")) {
                        videoList.add(video);
                    }
                    // Insert a placeholder entry at every native ad slot
                    if ((videoList.size() + 1) % MyApplication.nativeAdPlace == 0) {
                        LocalFile placeholder = new LocalFile();
                        placeholder.isHidden = true;
                        videoList.add(placeholder);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Copies the list, drops the placeholders and returns the last position whose path equals
     * videoPath, or -1 if none does. For [a, b, c, d, placeholder, e], the path of e gives 4, not
     * 5.
     */
    public final int findVideoIndex(String videoPath) {

        ArrayList arrayList = new ArrayList();
        arrayList.addAll(videoList);
        for (int index = 0; index < arrayList.size(); index++) {

            if (((LocalFile) arrayList.get(index)).isHidden) {
                arrayList.remove(index);
            }
        }
        int foundIndex = -1;
        for (int position = 0; position < arrayList.size(); position++) {

            if (((LocalFile) arrayList.get(position)).path.equals(videoPath)) {
                Logger.logDebug("VIndex", "Index Found : " + position);
                foundIndex = position;
            }
        }

        return foundIndex;

    }

    /**
     * pos indexes videoList, placeholders included. The file is shared as a content URI from the
     * FileProvider whose authority is the package name, with read permission granted to the
     * receiver.
     */
    public final void shareVideo(int pos, String packageName, String appName) {

        File f = new File(videoList.get(pos).path);

        Intent shareVdoIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareVdoIntent.setType("video/*");
        shareVdoIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getString(com.olokobayusuf.natrender.R.string.app_name));

        shareVdoIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                getString(R.string.get_free_) + getString(com.olokobayusuf.natrender.R.string.app_name) + " Music" + " at " + "here :"
                        + " https://play.google.com/store/apps/details?id="
                        + getPackageName());
        shareVdoIntent.putExtra(Intent.EXTRA_TITLE, "MBit Music : Particle.ly Video Status Maker");
        shareVdoIntent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this,
                        this.getPackageName(), f));
        shareVdoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // A null packageName lets the user pick any app; otherwise the share goes only to that
        // app, or a toast asks for it to be installed and nothing is sent.
        if (packageName != null) {
            if (!isPackageInstalled(packageName, this)) {
                Toast.makeText(this,
                        getString(R.string.please_install) + appName, Toast.LENGTH_LONG).show();
                return;
            } else {
                shareVdoIntent.setPackage(packageName);
            }
        }
        startActivity(Intent
                .createChooser(shareVdoIntent,
                        getString(R.string.share_vdo)));

    }


    /**
     * Rebuilds the placeholder positions in doInBackground and refreshes the views in
     * onPostExecute, while a progress dialog that cannot be cancelled blocks input.
     */
    public final class LoadVideosTask extends AsyncTask {
        ProgressDialog progressDialog;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MyCreationActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("Loading Videos, please wait...");
            progressDialog.show();
        }

        @Override
        protected final Object doInBackground(Object... objArr) {
            // Removes the placeholders first so the next loop can place them again from the start.
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i).isHidden) {
                    videoList.remove(i);
                }
            }
            ArrayList arrayList = new ArrayList();
            arrayList.addAll(videoList);
            videoList.clear();
            // Re-adds every real entry in its old order and inserts a placeholder whenever the
            // count plus one is a multiple of nativeAdPlace. For example, 6 real entries with
            // nativeAdPlace 5 give a placeholder at index 4 and 7 items in all.
            for (int i = 0; i < arrayList.size(); i++) {
                videoList.add((LocalFile) arrayList.get(i));
                if ((videoList.size() + 1) % MyApplication.nativeAdPlace == 0) {
                    LocalFile video = new LocalFile();
                    video.isHidden = true;
                    videoList.add(video);
                }
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the dialog, the visibility toggle and the
            // adapter refresh are done here.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if ( videoList.size() <= 0) {
                noVideoLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noVideoLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Gives even adapter positions 20 px on the left and 10 on the right, and odd positions 10 on
     * the left and 20 on the right, with 20 below each item, so the gap between the two columns
     * matches the outer edges. Placeholders count toward the position, and NO_POSITION, which is
     * -1, gives a remainder of -1 and gets the odd-position spacing.
     */
    public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 20;

        SpacingItemDecoration() {
        }

        @Override
        public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            rect.bottom = spacing;
            if (childAdapterPosition % 2 == 0) {
                rect.left = spacing;
                rect.right = spacing / 2;
                return;
            }
            rect.left = spacing / 2;
            rect.right = spacing;
        }
    }
}
