/*
 * Shows a paged list of theme items from a VideoRepository, followed by a loading footer row until
 * the repository reports that everything is loaded. The footer shows a progress bar, or a retry
 * button when the last load failed, and retry asks the repository to load more. Item rows show the
 * same download states as the search list, with an extra overlay. Tapping a downloaded item finds
 * or decrypts its .unity3d bundle, builds a '?'-joined launch string and passes it through
 * MyApplication to an interstitial-ad load. Tapping an item that is not downloaded starts its
 * download, gated by the shared MyApplication.isDownloadRunning flag.
 */
package com.example.adapter;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.example.activity.MyApplication;
import com.example.activity.UnityPlayerActivity;
import com.example.download.SoundDownloader;
import com.example.model.ThemeItem;
import com.example.songlist.VideoRepository;
import com.example.utils.DownloadConfig;
import com.example.utils.Logger;
import com.example.utils.NetworkUtils;
import com.example.utils.OfflineJsonStore;
import com.example.utils.TextPrefs;
import com.example.view.Indicator;
import com.mbit.introbit.intromaker.R;

import java.io.File;
import java.util.Random;

public final class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item rows use view type 0, so any other value would mark the footer equally well;
     * onCreateViewHolder and onBindViewHolder both test against this field.
     */
    private final int loadingViewType = 4;
    private ColorDrawable[] placeholderColors = {
            new ColorDrawable(Color.parseColor("#9ACCCD")),
            new ColorDrawable(Color.parseColor("#8FD8A0")),
            new ColorDrawable(Color.parseColor("#CBD890")),
            new ColorDrawable(Color.parseColor("#DACC8F")),
            new ColorDrawable(Color.parseColor("#D9A790")),
            new ColorDrawable(Color.parseColor("#D18FD9")),
            new ColorDrawable(Color.parseColor("#FF6772")),
            new ColorDrawable(Color.parseColor("#DDFB5C"))
    };
    Context context;
    String label;
    /**
     * Source of the items, the loadFailed and isAllLoaded flags, and loadMore. The adapter reads
     * these fields on each count and bind, so it shows repository changes only after a notify.
     */
    VideoRepository repository;
    DownloadConfig cache;
    TextPrefs prefs;

    public VideoListAdapter(Context context, VideoRepository videoRepository, String label) {
        this.context = context;
        this.repository = videoRepository;
        prefs = TextPrefs.getInstance(this.context);
        this.label = label;
        cache = new DownloadConfig();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            View view;
            if (viewType == loadingViewType) {
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_loading, parent, false);
                return new LoadingViewHolder(view);
            }

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_video_item, parent, false);
            return new VideoViewHolder(view);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        try {
            // The holder's own view type decides the cast, so footer and item holders never swap.
            if (viewHolder.getItemViewType() == loadingViewType) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
                // The footer state is recomputed on each bind from loadFailed, so a failed load
                // shows retry only once the footer is rebound.
                if (repository.loadFailed) {
                    loadingViewHolder.retryButton.setVisibility(VISIBLE);
                    loadingViewHolder.progressBar.setVisibility(GONE);
                } else {
                    loadingViewHolder.retryButton.setVisibility(GONE);
                    loadingViewHolder.progressBar.setVisibility(VISIBLE);
                }
                loadingViewHolder.retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        // The spinner replaces the retry button at once, before loadMore returns,
                        // so the user cannot tap retry twice in a row.
                        loadingViewHolder.retryButton.setVisibility(GONE);
                        loadingViewHolder.progressBar.setVisibility(VISIBLE);
                        repository.loadMore();
                    }
                });

            } else {
                final VideoViewHolder holder = (VideoViewHolder) viewHolder;

                try {

                    // Type-0 rows only occur below items.size(), so this index stays in range.
                    final ThemeItem item = repository.items.get(position);

                    RequestBuilder<Drawable> load = Glide.with(repository).load(item.thumbnailUrl);
                    RequestOptions options = new RequestOptions();
                    int randomIndex = new Random().nextInt(placeholderColors.length);
                    load.apply(options.placeholder(placeholderColors[randomIndex])).into(holder.thumbnail);

                    holder.nameView.setText(item.themeName);

                    // Same precedence as the search list: downloaded wins over downloading. The
                    // overlay follows the counter, visible only while downloading.
                    if (item.isDownloaded) {
                        holder.downloadIcon.setVisibility(GONE);
                        holder.counterView.setVisibility(GONE);
                        holder.indicator.setVisibility(GONE);
                        holder.downloadOverlay.setVisibility(GONE);
                    } else if (item.isDownloading) {
                        holder.downloadIcon.setVisibility(GONE);
                        holder.counterView.setVisibility(VISIBLE);
                        holder.indicator.setVisibility(VISIBLE);
                        holder.downloadOverlay.setVisibility(VISIBLE);
                        holder.counterView.setText(item.progress + "");
                    } else {
                        holder.downloadIcon.setVisibility(VISIBLE);
                        holder.counterView.setVisibility(GONE);
                        holder.indicator.setVisibility(GONE);
                        holder.downloadOverlay.setVisibility(GONE);
                    }

                    // The icon tap follows the same rules as the row tap on an item that is not
                    // downloaded: it needs a network connection and no other running download.
                    holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {

                            if (NetworkUtils.isNetworkAvailable(context)) {


                                if (!MyApplication.isDownloadRunning) {
                                    MyApplication.isDownloadRunning = true;
                                    new SoundDownloader(item);
                                } else {
                                    Toast.makeText(
                                            context,
                                            context.getResources().getString(R.string.please_wait_another),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }

                            } else {
                                Toast.makeText(
                                        context,
                                        context.getResources().getString(R.string.internet_not),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    });

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            if (item.isDownloaded) {
                                Logger.logDebug("itemClick", "click!!");
                                // The expected bundle lives in the download folder under the base
                                // name of bundlePath plus ".unity3d".
                                File fL = new File(OfflineJsonStore.ensureDownloadDir(context) + File.separator + OfflineJsonStore.getFileBaseName(item.bundlePath) + ".unity3d");

                                if (fL.exists()) {
                                    // The three parts are joined with '?'; for example,
                                    // "/d/a.unity3d", "Intro" and "s.mp3" give
                                    // "/d/a.unity3d?Intro?s.mp3".
                                    String mClickThemeForAds = fL.getAbsolutePath() + "?" + item.gameObjectName + "?" + item.soundPath;
                                    Logger.logDebug("itemClick", "mClickThemeForAds  : " + mClickThemeForAds);
                                    // This same sequence repeats in the decrypt branch below; the
                                    // two copies must be changed together.
                                    UnityPlayerActivity.instance.initializeUi();
                                    MyApplication.isThemeClicked = true;
                                    MyApplication.isThemePending = false;

                                    MyApplication.getInstance().loadInterstitialAd(mClickThemeForAds, 0);
                                } else {
                                    File encFile = new File(item.bundlePath);

                                    // A failed decryption is only logged, and the exists check
                                    // that follows decides whether the theme opens or the error
                                    // toast shows.
                                    try {
                                        MyApplication.decryptFile(encFile, fL, context);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (fL.exists()) {
                                        String mClickThemeForAds = fL.getAbsolutePath() + "?" + item.gameObjectName + "?" + item.soundPath;
                                        Logger.logDebug("itemClick", "mClickThemeForAds  : " + mClickThemeForAds);
                                        UnityPlayerActivity.instance.initializeUi();
                                        MyApplication.isThemeClicked = true;
                                        MyApplication.isThemePending = false;

                                        MyApplication.getInstance().loadInterstitialAd(mClickThemeForAds, 0);
                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.somthing_is_wrong), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {

                                // A tap on a row that is not downloaded acts like tapping its
                                // download icon.
                                if (NetworkUtils.isNetworkAvailable(context)) {


                                    if (!MyApplication.isDownloadRunning) {
                                        MyApplication.isDownloadRunning = true;
                                        new SoundDownloader(item);
                                    } else {
                                        Toast.makeText(
                                                context,
                                                context.getResources().getString(R.string.please_wait_another),
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }

                                } else {
                                    Toast.makeText(
                                            context,
                                            context.getResources().getString(R.string.internet_not),
                                            Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Any position at or past the item count is the footer; with 20 items and more to load,
     * positions 0 to 19 are type 0 and position 20 is type 4.
     */
    @Override
    public final int getItemViewType(int position) {

        if (position >= repository.items.size()) {
            return loadingViewType;
        } else {
            return 0;
        }
    }

    /**
     * Before the first page arrives, an empty repository gives a count of 1, so only the footer
     * shows.
     */
    @Override
    public final int getItemCount() {
        // One extra row for the loading footer until everything is loaded
        if (!repository.isAllLoaded) {
            return repository.items.size() + 1;
        } else {
            return repository.items.size();
        }
    }

    /**
     * Caches the row's views, including the download overlay that the search rows lack.
     */
    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView nameView;
        private TextView counterView;
        private ImageView downloadIcon;
        Indicator indicator;
        LinearLayout downloadOverlay;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivThumb);
            nameView = itemView.findViewById(R.id.tvVideoName);
            counterView = itemView.findViewById(R.id.tvCounter);
            downloadIcon = itemView.findViewById(R.id.ivThumbDownload);
            indicator = itemView.findViewById(R.id.indicator);
            downloadOverlay = itemView.findViewById(R.id.downloadMask);
        }
    }

    /**
     * Holds the footer's spinner and retry button, which onBindViewHolder toggles so that one of
     * them is visible at a time.
     */
    final class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        Button retryButton;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
            retryButton = itemView.findViewById(R.id.btnRetry);
        }
    }
}
