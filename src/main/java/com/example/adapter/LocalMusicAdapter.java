/*
 * Shows one folder's local songs as list rows and lets the user play, search and pick a song. Row
 * highlighting and the playing song are tracked through static fields on LocalMusicPagerActivity
 * (currentIndex, pendingIndex, pendingFolder, selectedSong), which every page's adapter reads and
 * writes. Tapping a cover starts or toggles playback through the activity and rebinds the list.
 * The use button works only while a song plays: it builds an ffmpeg command that cuts the range
 * from seekPosition to endTime into a temp file. CommandTask then runs that command in the
 * background, hands the output path to Unity and finishes the activity.
 */
package com.example.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.activity.LocalMusicPagerActivity;
import com.example.activity.MyApplication;
import com.example.model.parcel.LocalSong;
import com.example.songlist.LocalMusicFragment;
import com.example.utils.DownloadConfig;
import com.example.utils.Logger;
import com.example.view.rounded_imageview.RoundedImageView;
import com.mbit.introbit.intromaker.R;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class LocalMusicAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * Both set up in CommandTask.onPreExecute and dismissed in onPostExecute; null until the first
     * task runs.
     */
    TextView progressMessage;
    Dialog progressDialog;
    /**
     * Written by the use-button click just before CommandTask starts, and read by doInBackground
     * and onPostExecute, so they always hold the latest click's values.
     */
    String[] commandArgs;
    String outputPath;
    LocalMusicFragment fragment;
    Context context;
    /**
     * Every song the activity knows, across all folders; searched by the filter.
     */
    List<LocalSong> allItems;
    /**
     * What the list shows: the folder list at first, search results after a non-empty query.
     */
    List<LocalSong> filteredItems;
    LocalMusicPagerActivity activity;
    /**
     * Songs of this fragment's folder only; restored when the query is empty.
     */
    List<LocalSong> musicList;
    private com.bumptech.glide.RequestManager requestManager;

    /**
     * The fragment must be non-null and songsByFolder must hold a list for its folderId, because
     * both are dereferenced here.
     */
    public LocalMusicAdapter(LocalMusicFragment fragment, LocalMusicPagerActivity activity, Context context) {
        this.fragment = fragment;
        this.activity = activity;
        this.context = context;
        Logger.logDebug("EPEP", "FRG = " + (this.fragment == null ? "mFragment == null" : "mFragment != null"));
        Logger.logDebug("EPEP", "ID = " + this.fragment.folderId);
        this.musicList = this.activity.songsByFolder.get(this.fragment.folderId);
        this.allItems = this.activity.songs;
        // filteredItems starts as the same list instance as musicList, not a copy.
        this.filteredItems = this.musicList;
        // Glide tied to the activity, so loads stop with the activity's lifecycle.
        this.requestManager = com.bumptech.glide.Glide.with(this.activity);
        Logger.logDebug("EPEP", "CONS MusicDatas.size() = " + this.musicList.size());
    }

    /**
     * Returns null instead of throwing if inflation fails.
     */
    private static MusicViewHolder createViewHolder(ViewGroup parent) {
        try {
            Logger.logDebug("EPEP", "onCreateViewHolder()");
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_local_music_item, parent, false);
            return new MusicViewHolder(itemView);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Splits milliseconds into hours, minutes and seconds and drops the remainder; e.g. 3725000 ms
     * gives hours 1, minutes 62-60=2, seconds 3725-3720=5, so "01:02:05". Hours are not wrapped at
     * 24, so 90000000 ms gives "25:00:00".
     */
    public static String formatDuration(long duration) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    @Override
    public final int getItemCount() {
        Logger.logDebug("EPEP", "MusicDatas.size() = " + this.musicList.size());
        // Size of the shown list; the log above reports the folder size, which differs while a
        // search is active.
        return this.filteredItems.size();
    }

    @Override 
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return LocalMusicAdapter.createViewHolder(parent);
    }

    @Override 
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MusicViewHolder holder = (MusicViewHolder) viewHolder;
        LocalSong localSong = this.filteredItems.get(position);
        holder.durationView.setText(LocalMusicAdapter.formatDuration(localSong.duration));
        // A song with selected set is drawn as a "Search" entry with a search icon instead of its
        // own title and cover.
        if (localSong.selected) {
            this.requestManager.load(Integer.valueOf(R.drawable.icon_search)).into(holder.coverImage);
            holder.coverImage.setBackground(androidx.core.content.ContextCompat.getDrawable(this.activity, R.drawable.search_image_background));
            holder.nameView.setText("Search");
        } else {
            holder.nameView.setText(localSong.title);
            // Cover comes from the song's album field, with a default drawable while loading or
            // when absent.
            this.requestManager.load(localSong.album).apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.defaule_song_drawable)).into(holder.coverImage);
        }
        if (!localSong.selected) {
            // On the first tab, a currentIndex of 0 is treated as "nothing chosen yet" and is
            // seeded with the first row's type. This highlights the first song; the list is
            // non-empty here because a position is being bound.
            if (this.fragment.tabIndex == 0) {
                if (LocalMusicPagerActivity.currentIndex == 0) {
                    LocalMusicPagerActivity.currentIndex = this.filteredItems.get(0).type;
                }
            }
            // A row counts as the current song when its type equals currentIndex. Matching rows
            // get the selected use background and pause icon; all others get the normal background
            // and play icon.
            if (LocalMusicPagerActivity.currentIndex != this.filteredItems.get(position).type) {
                holder.coverImage.setSelected(false);
                holder.borderView.setSelected(false);
                Logger.logDebug("checkkkkk", "setSelected(false)");
                holder.useView.setBackground(androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.btn_gradiant_use_normal));
                holder.playPauseView.setImageResource(R.drawable.icon_player_play);
            } else {
                Logger.logDebug("checkkkkk", "setSelected(true)");
                holder.useView.setBackground(androidx.core.content.ContextCompat.getDrawable(this.context, R.drawable.btn_gradiant_use_selected));
                holder.playPauseView.setImageResource(R.drawable.icon_player_pause);
                holder.coverImage.setSelected(true);
                holder.borderView.setSelected(true);
                Logger.logError("isPlaying", "" + this.activity.isPlaying());
            }
        }
        holder.useView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                Logger.logDebug("DDD", "actionDone() called");

                // Cutting needs a song that is playing; otherwise the user is told to pick music
                // first.
                if (musicList != null && LocalMusicAdapter.this.activity.isPlaying()) {
                    Logger.logDebug("DDD", "this.musicRes != null");

                    File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + MyApplication.appFolderName + File.separator + DownloadConfig.folderName);
                    if (!mediaStorageDir.exists()) {
                        // mkdirs creates any missing parents; its result is not checked.
                        mediaStorageDir.mkdirs();
                    }

                    // Always the same file name; ffmpeg's -y overwrites the file from a previous
                    // cut.
                    outputPath =
                            Environment.getExternalStorageDirectory()
                                    + File.separator +
                                    MyApplication.appFolderName
                                    + File.separator
                                    + DownloadConfig.folderName
                                    + File.separator
                                    + "temp.mp3";
                    String ffmpegPath = com.example.ffmpeg.AbiFileNames.getFfmpegPath(context);
                    // Cut the selected range of the song into the temp file without re-encoding
                    commandArgs = new String[]{ffmpegPath,
                            "-i",
                            filteredItems.get(position).path,
                            "-ss",
                            LocalMusicAdapter.formatDuration(LocalMusicPagerActivity.seekPosition),
                            "-t",
                            LocalMusicAdapter.formatDuration(LocalMusicPagerActivity.endTime - LocalMusicPagerActivity.seekPosition),
                            "-acodec",
                            "copy",
                            "-y",
                            outputPath};
                    Logger.logDebug("tag", "Path : " + outputPath);
                    // The thread-pool executor lets the task start without queuing behind other
                    // AsyncTasks on the default serial executor.
                    new CommandTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                } else {
                    Logger.logDebug("DDD", "this.musicRes == null");
                    Toast.makeText(context, context.getString(R.string.first_sel_music), Toast.LENGTH_SHORT).show();
                }


            }
        });
        holder.coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!localSong.selected) {
                    // A second tap on the already-selected row toggles pause and resume. The icon
                    // and border then follow the player's new state.
                    if (holder.coverImage.isSelected()) {
                        if (LocalMusicAdapter.this.activity.player.mediaPlayer.isPlaying()) {
                            LocalMusicAdapter.this.activity.pausePlayback();
                        } else {
                            LocalMusicAdapter.this.activity.resumePlayback();
                        }

                        if (LocalMusicAdapter.this.activity.isPlaying()) {
                            holder.playPauseView.setImageResource(R.drawable.icon_player_pause);
                            holder.borderView.setSelected(true);
                        } else {
                            holder.playPauseView.setImageResource(R.drawable.icon_player_play);
                            holder.borderView.setSelected(false);
                        }
                    } else {
                        // A tap on a different row selects it and starts playing it.
                        holder.coverImage.setSelected(true);
                        holder.borderView.setSelected(true);
                        // If the pending song is this very row on this tab, the row is only
                        // redrawn as selected and the method returns without restarting playback.
                        if (LocalMusicPagerActivity.pendingIndex == LocalMusicAdapter.this.fragment.tabIndex) {
                            Logger.logDebug("DDDUUUUU", "vvvvvvvvvvv");
                            if (LocalMusicPagerActivity.pendingFolder == position) {
                                Logger.logDebug("DDDUUUUU", "vvvvvvvvvvv1111");
                                holder.coverImage.setSelected(true);
                                holder.borderView.setSelected(true);
                                holder.useView.setBackground(androidx.core.content.ContextCompat.getDrawable(LocalMusicAdapter.this.context, R.drawable.btn_gradiant_use_selected));
                                holder.playPauseView.setImageResource(R.drawable.icon_player_play);
                                return;
                            }
                        }
                        // Deselect the previously playing row in its page fragment
                        if (LocalMusicPagerActivity.pendingIndex != -1) {
                            // "android:switcher:<pager id>:<index>" is the tag
                            // FragmentPagerAdapter gives its pages, so this finds the fragment
                            // that holds the previously pending row.
                            androidx.fragment.app.Fragment fr = LocalMusicAdapter.this.activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + LocalMusicPagerActivity.pendingIndex);
                            if (fr != null) {
                                LocalMusicFragment mFrag = (LocalMusicFragment) fr;
                                if (LocalMusicPagerActivity.pendingFolder != -1 && mFrag.recyclerView != null) {
                                    // The child index is the adapter position minus the first
                                    // visible position. If that row is scrolled off screen,
                                    // getChildAt returns null and nothing is cleared, since the
                                    // row is rebound when it reappears.
                                    View frView = mFrag.recyclerView.getChildAt(LocalMusicPagerActivity.pendingFolder - ((LinearLayoutManager) mFrag.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
                                    if (frView != null) {
                                        frView.findViewById(R.id.image_content).setSelected(false);
                                        frView.findViewById(R.id.image_content_border).setSelected(false);
                                        ((ImageView) frView.findViewById(R.id.ivPopularPlayPause)).setImageResource(R.drawable.icon_player_play);
                                        frView.findViewById(R.id.tvUseMusic).setBackground(androidx.core.content.ContextCompat.getDrawable(activity, R.drawable.btn_gradiant_use_normal));
                                    }
                                }
                            }
                        }
                        LocalMusicPagerActivity pagerActivity = LocalMusicAdapter.this.activity;
                        LocalSong song = LocalMusicAdapter.this.filteredItems.get(position);
                        // The song's folder is recomputed from its parent directory because search
                        // results can come from other folders. Its position in filteredItems then
                        // says nothing about its position in its own folder.
                        File parentFile = new File(song.path).getParentFile();
                        int folderId = LocalMusicPagerActivity.folderHash(parentFile.getAbsolutePath(), parentFile.getName());
                        // pendingIndex becomes the tab of the song's folder and pendingFolder its
                        // position in that folder's list. indexOf yields -1 when not found, and
                        // the folder must exist in songsByFolder.
                        LocalMusicPagerActivity.pendingIndex = pagerActivity.folderIds.indexOf(folderId);
                        LocalMusicPagerActivity.pendingFolder = pagerActivity.songsByFolder.get(folderId).indexOf(song);
                        LocalMusicPagerActivity.selectedSong = song.type;
                        // The player bar slides up only the first time; once visible it stays
                        // unanimated.
                        if (pagerActivity.playerLayout.getVisibility() == View.GONE) {
                            pagerActivity.playerLayout.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(pagerActivity, R.anim.anim_slide_up);
                            animation.setInterpolator(new LinearInterpolator());
                            pagerActivity.playerLayout.setAnimation(animation);
                        }
                        LocalMusicPagerActivity.currentIndex = song.type;
                        // Playback restarts from the beginning of the new song.
                        pagerActivity.playPosition = 0L;
                        // Playback is posted to the activity's handler, while progress polling
                        // runs on its own new thread.
                        pagerActivity.handler.post(new LocalMusicPagerActivity.PlaySongTask(pagerActivity, song));
                        new Thread(new LocalMusicPagerActivity.ProgressPoller(pagerActivity)).start();
                        pagerActivity.musicController.refresh();
                        // Full rebind so the old highlight in this list clears through the
                        // currentIndex comparison in onBindViewHolder.
                        LocalMusicAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        });

    }

    @Override
    public final Filter getFilter() {
        // performFiltering runs off the main thread and only builds the results; publishResults
        // assigns filteredItems on the main thread.
        return new Filter() {
            @Override
            @SuppressLint({"DefaultLocale"})
            protected final Filter.FilterResults performFiltering(CharSequence charSequence) {
                String query = charSequence.toString();
                List<LocalSong> results;
                // An empty query restores this folder's songs. Any other query searches every
                // folder, case-insensitively by substring; e.g. "love" matches "Lovely Day".
                if (query.isEmpty()) {
                    results = LocalMusicAdapter.this.musicList;
                } else {
                    List<LocalSong> matches = new ArrayList<>();
                    for (LocalSong song : LocalMusicAdapter.this.allItems) {
                        // Lower-cases with the default locale, which the DefaultLocale suppression
                        // above acknowledges.
                        if (song.title.toLowerCase().contains(query.toLowerCase())) {
                            matches.add(song);
                        }
                    }
                    results = matches;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected final void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps in the result list reference and rebinds every row.
                LocalMusicAdapter.this.filteredItems = (ArrayList) filterResults.values;
                LocalMusicAdapter.this.notifyDataSetChanged();
            }
        };
    }

    /**
     * Shows a non-cancelable wait dialog, runs the ffmpeg command off the main thread, then
     * dismisses the dialog and reports outputPath to Unity. It reads the adapter's commandArgs and
     * outputPath, so these must be set before execute.
     */
    public final class CommandTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected final Void doInBackground(Void[] params) {
            Process process = null;

            Logger.logDebug("FROMSDDDD", "back");
            try {
                // The argument array is passed straight to exec, so no shell parsing is applied to
                // the song path.
                process = Runtime.getRuntime().exec(commandArgs);
                // Reading stderr until end of stream keeps ffmpeg from blocking on a full pipe and
                // logs its progress lines. The outer loop repeats until the process reports
                // completion.
                while (!com.example.ffmpeg.ProcessUtils.isProcessCompleted(process)) {

                    BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    String error = null;
                    while ((error = errorReader.readLine()) != null) {
                        Logger.logInfo("FROMSDDDD", "line : " + error);
                    }
                }
                Logger.logDebug("FROMSDDDD", "isProcessCompleted");
            } catch (IOException e) {
                Logger.logDebug("FROMSDDDD", "IOException : " + e.toString());
                e.printStackTrace();
            } finally {
                Logger.logDebug("FROMSDDDD", "finally");
                // Runs whether exec succeeded or threw; process is still null if exec itself
                // failed.
                com.example.ffmpeg.ProcessUtils.closeProcess(process);
            }

            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);


            try {

                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                // Resets the application-wide flag before control returns to Unity.
                MyApplication.isThemeClicked = false;
                // Unity's message call names a GameObject, a method and a string argument. The
                // path is sent whether or not ffmpeg succeeded, since doInBackground catches
                // IOException.
                UnityPlayer.UnitySendMessage("SelectMusic",
                        "GetSelectedMusicPath",
                        outputPath);


                if (activity != null) {
                    // Closing the activity returns the user to the Unity screen after the path is
                    // handed over.
                    activity.finish();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected final void onPreExecute() {
            Logger.logDebug("FROMSDDDD", "PRE");
            super.onPreExecute();

            try {
                progressDialog = new Dialog(context, R.style.DialogTheme_dark);
                progressDialog.setContentView(R.layout.auto_crop_dialog);
                // Non-cancelable, so the dialog stays up until onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                progressMessage = progressDialog.findViewById(R.id.tv_progress_msg);
                progressMessage.setText(context.getString(R.string.please_wait_msg));
                // Applies the app's font to the message text.
                com.example.utils.font.AppInitializer.applyFont(context, progressMessage);

                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches the row's views once so binding avoids repeated findViewById lookups.
     */
    public static final class MusicViewHolder extends RecyclerView.ViewHolder {
        protected TextView nameView;
        protected TextView useView;
        protected TextView durationView;
        protected RoundedImageView coverImage;
        protected LinearLayout coverLayout;
        ImageView playPauseView;
        ImageView borderView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tvMusicName);
            this.useView = itemView.findViewById(R.id.tvUseMusic);
            this.durationView = itemView.findViewById(R.id.tvMusicEndTime);
            this.coverImage = itemView.findViewById(R.id.image_content);
            this.coverLayout = itemView.findViewById(R.id.image_layout);
            this.playPauseView = itemView.findViewById(R.id.ivPopularPlayPause);
            this.borderView = itemView.findViewById(R.id.image_content_border);
        }
    }
}
