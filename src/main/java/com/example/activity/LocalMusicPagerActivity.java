/*
 * Scans the device's audio library for music tracks ending in .mp3, groups them by parent folder
 * and shows one tab per folder, each backed by a fragment, with a looping clip player. onCreate
 * sizes and loads a banner, wires the toolbar and starts LoadSongsTask. That task fills folders,
 * songsByFolder and folderKeys on a background thread, then builds the pager and tabs on the UI
 * thread. A MusicPlayer made in onStart plays songs: PlaySongTask loads a track and sets the
 * controller's selection, and ProgressPoller keeps seeking back to seekPosition once playback
 * reaches endTime. Static fields carry this playback state between the runnables and the
 * controller callbacks.
 */
package com.example.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.example.model.parcel.LocalSong;
import com.example.player.MusicPlayer;
import com.example.songlist.LocalMusicFragment;
import com.example.utils.AdUtils;
import com.example.utils.Logger;
import com.example.utils.init.AppInitializer;
import com.example.view.CustomViewPager;
import com.example.view.PlayMusicControllerView;
import com.franmontiel.localechanger.LocaleChanger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.mbit.introbit.intromaker.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives the controller view's callbacks (duration, play, pause, play time), which set endTime,
 * seekPosition and playPosition for the player.
 */
public class LocalMusicPagerActivity extends AppCompatActivity
        implements PlayMusicControllerView.MusicControllerListener {
    // Folder id: hash code of the MD5 hex string of "path/name"
    public static int folderHash(String path, String name) {
        // The key is the folder's absolute path plus its last name part, so "/sdcard/Music" gives
        // "/sdcard/Music/Music".
        String uniqueKey = path + File.separator + name;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Hashing UTF-8 bytes keeps the 16-byte digest independent of the device's default
            // charset.
            byte[] messageDigest = md.digest(uniqueKey.getBytes(StandardCharsets.UTF_8));
            StringBuilder stringBuilder = new StringBuilder(2 * messageDigest.length);
            for (byte bytes : messageDigest) {
                // Masking turns the signed byte into 0..255, so a byte of -1 becomes 255 and
                // prints as "ff".
                int value = bytes & 0xff;
                // A value below 16 prints as one hex digit, so a leading "0" keeps two digits per
                // byte, e.g. 10 becomes "0a".
                if (value < 16)
                    stringBuilder.append("0");
                stringBuilder.append(Integer.toHexString(value));
            }
            // The int hash of the hex text is the key used in folders, songsByFolder, folderKeys
            // and LocalSong.position.
            return stringBuilder.toString().hashCode();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch only wraps the checked
            // exception.
            throw new RuntimeException("NoSuchAlgorithmException", e);
        }
    }

    /**
     * Cleared in onDestroy and read by PlaySongTask.
     */
    public static boolean isRunning;
    public static int currentIndex;
    /**
     * Static, so it outlives one activity instance; onCreate resets it and the fields beside it to
     * -1.
     */
    public static int pendingIndex = -1;
    public static int pendingFolder = -1;
    public static int selectedSong = -1;
    /**
     * Snapshot of the keys of folders; tab position i maps to folderKeys[i]. It is filled by
     * LoadSongsTask before the adapter reads it.
     */
    private Integer[] folderKeys = null;
    public List<Integer> folderIds;
    /**
     * Loop start in ms; ProgressPoller seeks back here each time playback reaches endTime.
     */
    public static long seekPosition;
    /**
     * Loop end in ms, set through onDurationChanged.
     */
    public static long endTime;
    /**
     * Position resumePlayback seeks to after play().
     */
    public long playPosition;
    LinearLayout emptyLayout;
    public MusicPlayer player;
    public Handler handler = new Handler();
    /**
     * Makes onStart create the player only on its first call, so later restarts reuse it.
     */
    private boolean playerPending = true;
    /**
     * Loop condition of ProgressPoller; onDestroy clears it.
     */
    boolean isActive = true;
    public PlayMusicControllerView musicController;
    public View playerLayout;
    TextView playTimeText;
    /**
     * Formats a millisecond count as minutes and seconds, e.g. 95000 shows "01:35".
     */
    SimpleDateFormat timeFormat;
    /**
     * Folder hash to folder name and path, rebuilt by each loadAudioSongs call. ConcurrentHashMap
     * allows no null keys or values.
     */
    Map<Integer, FolderInfo> folders;
    private ArrayList<LocalSong> allSongs = new ArrayList<>();
    public ArrayList<LocalSong> playlist = new ArrayList<>();
    public List<LocalSong> songs;
    CustomViewPager viewPager;
    FolderPagerAdapter pagerAdapter;

    /**
     * One page per folder. getCount uses folders.size(), which matches folderKeys.length because
     * both come from the same map after the scan.
     */
    final class FolderPagerAdapter extends FragmentPagerAdapter {
        Context context;

        FolderPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made per call; FragmentPagerAdapter calls getItem only when it has
            // no fragment for that position yet.
            LocalMusicFragment localMusicFragment = new LocalMusicFragment(LocalMusicPagerActivity.this);
            Bundle bundle = new Bundle();
            // "dirid" passes the folder hash, the key that picks this folder's list in
            // songsByFolder.
            bundle.putInt("dirid", folderKeys[position]);
            bundle.putInt("TabIndex", position);
            localMusicFragment.setArguments(bundle);
            return localMusicFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab title is the folder's last path part, not its full path.
            return folders.get(folderKeys[position]).name;
        }

        @Override
        public int getCount() {
            return folders.size();
        }
    }

    /**
     * Folder hash to that folder's songs, in the cursor's title-key order.
     */
    public Map<Integer, List<LocalSong>> songsByFolder;
    TabLayout tabLayout;

    RelativeLayout loadingLayout;
    public RelativeLayout mainLayout;

    TextView noMusicText;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the locale chosen by LocaleChanger applies to this activity's
        // resources.
        super.attachBaseContext(LocaleChanger.delegate.configureBaseContext(newBase));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player exists from the first onStart on, so callbacks and runnables can reach player
        // without a null check.
        if (playerPending) {
            player = new MusicPlayer(this);
            playerPending = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing through pausePlayback saves the position and resets the button icon, so a later
        // resume continues there.
        if (player.mediaPlayer.isPlaying()) {
            pausePlayback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends ProgressPoller's loop at its next check, up to one sleep of one second later.
        isActive = false;
        isRunning = false;
        if (player != null && player.mediaPlayer.isPlaying()) {
            player.mediaPlayer.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private Toolbar toolbar;
    private ImageView playButtonImage;
    private TextView seekTimeText;
    private TextView endTimeText;
    private TextView onlineText;
    TextView appNameText;

    @Override
    public void onCreate(Bundle bundle) {
        AppInitializer.initialize(this);
        MyApplication.applyTransparentStatusBar(this);
        super.onCreate(bundle);
        setContentView(R.layout.activity_local_music);

        try {
            // These statics keep values from an earlier instance in the same process, so they are
            // reset on each creation.
            pendingFolder = -1;
            pendingIndex = -1;
            currentIndex = -1;
            selectedSong = -1;
            adContainer = findViewById(R.id.ad_view_container);

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = adContainer.getWidth();

            // If the ad hasn't been laid out, default to the full screen width
            if (adWidthPixels == 0) {
                adWidthPixels = outMetrics.widthPixels;
            }

            // Converts pixels to dp for the adaptive banner, e.g. 1080 px at density 3.0 gives 360
            // dp.
            int adWidth = (int) (adWidthPixels / density);
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) adContainer.getLayoutParams();
            // The container takes the banner's height up front, so the layout does not jump when
            // the ad arrives.
            layoutParams.height = adSize.getHeightInPixels(this);
            adContainer.setLayoutParams(layoutParams);
            // Posting defers ad creation to a later pass of the UI thread's queue, after the
            // current onCreate work.
            adContainer.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Create an Mobile ads view
                                adView = new com.google.android.gms.ads.AdView(LocalMusicPagerActivity.this);
                                adView.setAdListener(
                                        new AdListener() {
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

                                // Clearing first keeps a single ad view in the container.
                                adContainer.removeAllViews();
                                adContainer.addView(adView);

                                adView.setAdSize(adSize);
                                new AdUtils();
                                AdRequest adRequest = AdUtils.buildAdRequest(LocalMusicPagerActivity.this);
                                adView.loadAd(adRequest);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });


        } catch (Exception e) {
            // Any failure while setting up the ad is only printed, and the rest of onCreate still
            // runs.
            e.printStackTrace();
        }


        timeFormat = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
        // Using GMT stops a zone offset from shifting the output; a half-hour offset would change
        // the minutes shown.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        seekTimeText = findViewById(R.id.seektime);
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle("");
        emptyLayout = findViewById(R.id.list_empty);
        loadingLayout = findViewById(R.id.rl_load_sound_activity);
        noMusicText = findViewById(R.id.tv_no_music_found);
        mainLayout = findViewById(R.id.rl_cuttor_main);
        onlineText = findViewById(R.id.tvOnline);
        appNameText = findViewById(R.id.tvTitleTextAppName);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        appNameText.setTypeface(
                Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_bold.otf"));

        this.toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LocalMusicPagerActivity.this.onBackPressed();
                    }
                });

        onlineText.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(LocalMusicPagerActivity.this, OnlineSongActivity.class);
                        startActivity(intent);
                        // Going to the online list finishes this screen instead of keeping it on
                        // the back stack.
                        finish();
                    }
                });

        // The loading overlay stays up until LoadSongsTask.onPostExecute hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        new LoadSongsTask().execute();
    }

    @Override
    public final void onDurationChanged(long duration) {
        // endTime follows the end of the controller's selection, the point where ProgressPoller
        // loops. endTimeText is found in onPostExecute, so this callback relies on loading having
        // finished.
        endTime = duration;
        endTimeText.setText(timeFormat.format(duration));
    }

    @Override
    public final void onPlayRequested() {
        // Play always restarts from the selection start, not from where it was paused.
        playPosition = seekPosition;
        resumePlayback();
    }

    @Override
    public final void onPauseRequested() {
        pausePlayback();
    }

    @Override
    public final void onPlayTimeChanged(long newPlayTime) {
        // Moving the selection start moves both the loop start and the resume point.
        seekPosition = newPlayTime;
        playPosition = newPlayTime;
        playTimeText.setText(timeFormat.format(newPlayTime) + " - ");
    }

    public final void pausePlayback() {
        player.pause();

        // Read after pausing, so the saved position is where playback actually stopped.
        playPosition = player.mediaPlayer.getCurrentPosition();

        playButtonImage.setImageResource(R.drawable.icon_player_play);
    }

    /**
     * Reports the media player's own state.
     */
    public final boolean isPlaying() {
        if (player.mediaPlayer.isPlaying()) {
            return true;
        } else {
            player.mediaPlayer.isPlaying();
            return false;
        }
    }

    public final void resumePlayback() {
        player.play();
        // Seeking after play() makes playback start at playPosition rather than where the player
        // last was.
        player.seekTo(playPosition);

        playButtonImage.setImageResource(R.drawable.icon_player_pause);

    }

    /**
     * Runs on LoadSongsTask's background thread and replaces folders and songsByFolder. It returns
     * an empty list when the query gives no cursor, null when the cursor has no rows, and the
     * songs gathered so far if an exception occurs.
     */
    public final List<LocalSong> loadAudioSongs() {
        folders = new ConcurrentHashMap<>();
        songsByFolder = new ConcurrentHashMap<>();
        String[] projection =
                new String[]{
                        "_id",
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.Media.IS_MUSIC,
                        MediaStore.Audio.Media.ALBUM_ID
                };
        List<LocalSong> audioList = new ArrayList<>();
        Cursor query = null;
        try {
            // Sorting by TITLE_KEY puts each folder's list in title order.
            query =
                    getContentResolver().query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            null,
                            null,
                            MediaStore.Audio.Media.TITLE_KEY);
            if (query == null) {
                return audioList;
            } else if (query.getCount() == 0) {
                query.close();
                return null;
            } else {
                while (query.moveToNext()) {
                    int id = query.getInt(query.getColumnIndexOrThrow("_id"));
                    String title =
                            query.getString(query.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String attrArtist =
                            query.getString(query.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                    String attrData =
                            query.getString(query.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    long duration =
                            query.getInt(query.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    query.getLong(query.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    int isMusic = query.getInt(
                            query.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
                    long albumId = query.getLong(
                            query.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String uri =
                            ContentUris.withAppendedId(
                                    Uri.parse("content://media/external/audio/albumart"),
                                    albumId)
                                    .toString();
                    // Only rows flagged as music are kept, so rows with IS_MUSIC of 0 are skipped.
                    if (isMusic != 0) {
                        if (title.equals("<unknown>") || title.equals("")) {
                            title = "unknown";
                        }
                        if ("<unknown>".equals(attrArtist) || "".equals(attrArtist)) {
                            attrArtist = "unknown";
                        }
                        // The check is case-sensitive, so a path ending in ".MP3" is skipped.
                        if (attrData.endsWith(".mp3")) {
                            LocalSong lm = new LocalSong();
                            // type holds the MediaStore row id, and position below holds the
                            // folder hash that ties the song to its tab.
                            lm.type = id;
                            lm.title = title;
                            lm.artist = attrArtist;
                            lm.path = attrData;
                            lm.duration = duration;
                            lm.album = uri;
                            lm.selected = false;

                            // Songs are grouped by their direct parent folder, so nested folders
                            // get separate tabs.
                            File parentFile = new File(attrData).getParentFile();
                            int hashVal = folderHash(parentFile.getAbsolutePath(), parentFile.getName());

                            lm.position = hashVal;

                            audioList.add(lm);
                            // Both branches add the folder only when its hash is new, so the first
                            // FolderInfo seen for a hash is kept.
                            if (folders != null && folders.size() == 0) {
                                folders.put(
                                        hashVal,
                                        new FolderInfo(parentFile.getName(), parentFile.getAbsolutePath()));
                            } else if (folders.get(hashVal) == null) {
                                folders.put(
                                        hashVal,
                                        new FolderInfo(parentFile.getName(), parentFile.getAbsolutePath()));
                            }

                            List<LocalSong> list;
                            // Get-or-create: each hash gets one list, and every later song in that
                            // folder is appended to it.
                            if (songsByFolder.size() == 0) {
                                songsByFolder.put(hashVal, new ArrayList<>());
                                list = songsByFolder.get(hashVal);
                            } else if (songsByFolder.get(hashVal) == null) {
                                songsByFolder.put(hashVal, new ArrayList<>());
                                list = songsByFolder.get(hashVal);
                            } else {
                                list = songsByFolder.get(hashVal);
                            }

                            list.add(lm);
                        }
                    }
                }

                Logger.logError("getAllAudio", "close");
                query.close();
            }

            Logger.logError("getAllAudio", "Size=>" + audioList.size());

            if (allSongs == null) {
                allSongs = new ArrayList<>();
            }
            // allSongs is refilled in place with the latest scan.
            allSongs.clear();
            allSongs.addAll(audioList);

            return audioList;
        } catch (Exception e) {
            e.printStackTrace();
            // The cursor is closed on failure too, and the partial list is returned.
            if (query != null) {
                query.close();
            }
            return audioList;
        }
    }

    private AdView adView;
    private FrameLayout adContainer;
    private AdSize adSize;

    /**
     * Holds a folder's display name, used as its tab label, and its absolute path.
     */
    final class FolderInfo {
        String name;
        String path;

        public FolderInfo(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

    /**
     * Raw AsyncTask: the scan runs off the UI thread, and the views are built in onPostExecute
     * once the maps exist.
     */
    final class LoadSongsTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            // songs may be null when the library has no rows.
            songs = loadAudioSongs();

            folderIds = new ArrayList<>(songsByFolder.keySet());

            if (folders != null) {
                // Array order is the map's iteration order, so tab order follows the hash keys,
                // not folder names.
                folderKeys = folders.keySet().toArray(new Integer[folders.size()]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // These views are looked up only now, so playback controls and controller callbacks
            // work only after loading finishes.
            playButtonImage = findViewById(R.id.img_play_music);
            FrameLayout playButton = findViewById(R.id.btn_play_music);
            musicController = findViewById(R.id.music_controller_view);
            musicController.setOnMusicPlayControllerListener(LocalMusicPagerActivity.this);
            playTimeText = findViewById(R.id.txt_play_time);
            endTimeText = findViewById(R.id.txt_end_time);
            playerLayout = findViewById(R.id.music);
            seekTimeText = findViewById(R.id.seektime);
            playButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {

                            // Taps do nothing until PlaySongTask has set a path.
                            if (player.path == null) {
                                return;
                            }
                            if (player.mediaPlayer.isPlaying()) {
                                pausePlayback();
                            } else {
                                resumePlayback();
                            }
                        }
                    });
            viewPager = findViewById(R.id.viewpager);
            if (folders != null && folders.size() > 0) {
                noMusicText.setVisibility(View.GONE);
                pagerAdapter = new LocalMusicPagerActivity.FolderPagerAdapter(getSupportFragmentManager(), LocalMusicPagerActivity.this);
                // Keeps one page on each side of the current one alive.
                viewPager.setOffscreenPageLimit(1);
                viewPager.setAdapter(pagerAdapter);
                tabLayout = findViewById(R.id.tab_layout);
                tabLayout.setupWithViewPager(viewPager);
                // Each tab gets a custom view whose label comes from the same folderKeys order as
                // the adapter's titles.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    View view =
                            LayoutInflater.from(LocalMusicPagerActivity.this).inflate(R.layout.music_cat_item, null);
                    view.findViewById(R.id.llMain).setBackgroundResource(R.drawable.tab_background_drawable_sound);
                    ((TextView) view.findViewById(R.id.textView1))
                            .setText(folders.get(folderKeys[i]).name);
                    // The divider is hidden on the last tab only.
                    if (i == folders.size() - 1) {
                        view.findViewById(R.id.divider).setVisibility(View.GONE);
                    }
                    tab.setCustomView(view);
                }
                // Safe to select index 0 here because folders has at least one entry.
                tabLayout.getTabAt(0).select();
            } else {
                // With no folders, no adapter is set and only the message and toast appear.
                noMusicText.setVisibility(View.VISIBLE);
                Toast.makeText(LocalMusicPagerActivity.this, getString(R.string.no_music_found_on_mobile), Toast.LENGTH_SHORT).show();
            }
            Logger.logError("GetIndex", "offLoading");

            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the song into the player and starts it. It then resets the controller so the selection
     * begins at the view's centre. A song that fails to load is not started.
     */
    public static final class PlaySongTask implements Runnable {
        final LocalMusicPagerActivity activity;
        final LocalSong song;

        public PlaySongTask(LocalMusicPagerActivity activity, LocalSong song) {
            super();
            this.activity = activity;
            this.song = song;
        }

        @Override
        public final void run() {
            // The path is stored before loading, so the play button stops ignoring taps even if
            // loading then fails.
            this.activity.player.path = this.song.path;
            MusicPlayer player = this.activity.player;
            // Reset returns the player to its idle state, which setDataSource requires after an
            // earlier song.
            player.mediaPlayer.reset();
            try {
                player.mediaPlayer.setDataSource(player.path);
                // prepare() is synchronous, so the track is ready before resumePlayback runs
                // below.
                player.mediaPlayer.prepare();
                player.mediaPlayer.setOnPreparedListener(new MusicPlayer.StartWhenPrepared(player));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            boolean running = LocalMusicPagerActivity.isRunning;
            // Starts playback of the new track, seeking to the current playPosition.
            this.activity.resumePlayback();

            PlayMusicControllerView view = this.activity.musicController;
            long duration = this.song.duration;
            view.duration = duration;
            Logger.logInfo("TAG", "j : " + duration + "j2 : 30000");
            view.isDragging = false;
            // The selection always starts at the middle of the view.
            view.startX = view.viewWidth / 2.0F;
            view.progressX = view.startX;
            // The selection covers at most the first 30 seconds of the track
            if (30000L >= view.duration) {
                // A zero duration also takes this branch, because 30000 >= 0, so the ratio below
                // never divides by zero.
                view.selectionWidth = view.trackWidth;
            } else {
                float ratio = duration != 0L ? 30000.0F / duration : 0.0F;
                // For a 90000 ms track the ratio is 1/3, so the selection spans a third of
                // trackWidth.
                view.selectionWidth = view.trackWidth * ratio;
            }
            // The selection's right edge; toMillis of it becomes endTime through
            // onDurationChanged.
            view.endX = view.startX + view.selectionWidth;
            if (view.listener != null) {
                // Reporting 0 sets both seekPosition and playPosition to the start of the track.
                view.listener.onPlayTimeChanged(0L);
                // Converts the selection back to ms, rounded. Since startX is the centre here, 0.25 of a
                // 120000 ms track reports 30000.
                view.listener.onDurationChanged(view.toMillis(view.endX));
            }
            // Both calls redraw the same controller view with its new selection.
            view.refresh();
            this.activity.musicController.refresh();
        }
    }

    /**
     * Blocks in a loop with one-second sleeps, so it must run on its own thread. Until the
     * activity is destroyed it pushes the player position to the controller and the time label.
     */
    public static final class ProgressPoller implements Runnable {
        final LocalMusicPagerActivity activity;

        public ProgressPoller(LocalMusicPagerActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public final void run() {
            while(this.activity.isActive) {
                this.activity.musicController.setPlayProgress(this.activity.player.mediaPlayer.getCurrentPosition());
                // Reaching endTime seeks back to seekPosition, so the selected clip plays in a
                // loop.
                if (this.activity.player.mediaPlayer.getCurrentPosition() >= LocalMusicPagerActivity.endTime) {
                    Logger.logInfo("TAG", "start : " + LocalMusicPagerActivity.seekPosition);
                    this.activity.player.seekTo(LocalMusicPagerActivity.seekPosition);
                }


                // Views may only be changed on the UI thread, so the label update is posted there.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        activity.playTimeText.setText(activity.timeFormat.format(activity.player.mediaPlayer.getCurrentPosition()) + " - ");
                    }
                });

                try {
                    // Progress is polled once per second, so the display and the loop jump lag by
                    // up to one second.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
