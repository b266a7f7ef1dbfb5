/*
 * Binds up to four theme rows into a RecyclerView and runs each row's download and launch.
 * onBindViewHolder loads the thumbnail through Glide with a random placeholder color and sets
 * overlay visibility from ThemeItem.isDownloaded. It then attaches two click listeners that
 * capture the row's ThemeItem and holder. For a row that is not downloaded, tapping the row or its
 * download button chains an asset download and a bundle download through DownloadManager; each
 * stage updates the captured holder, and the last stage clears MyApplication.isDownloadRunning on
 * completion or error. Tapping a downloaded row resolves a .unity3d file, calling
 * MyApplication.decryptFile to produce it when it is missing, and passes a '?'-joined string to
 * MyApplication.loadInterstitialAd.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.download.DownloadError;
import com.download.DownloadManager;
import com.download.DownloadPauseListener;
import com.download.DownloadProgress;
import com.download.DownloadProgressListener;
import com.download.DownloadResultListener;
import com.download.DownloadStartListener;
import com.download.DownloadStateListener;
import com.download.request.DownloadRequestBuilder;
import com.example.activity.MyApplication;
import com.example.activity.UnityPlayerActivity;
import com.example.model.ThemeItem;
import com.example.utils.DownloadConfig;
import com.example.utils.Logger;
import com.example.utils.NetworkUtils;
import com.example.utils.OfflineJsonStore;
import com.example.utils.TextPrefs;
import com.example.view.Indicator;
import com.mbit.introbit.intromaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Adapter for at most four ThemeItem rows. A downloaded row launches its theme when tapped. Any
 * other row downloads the asset file and then the bundle file. The static MyApplication.isDownloadRunning is
 * shared by every row and every instance of this adapter, so only one such download chain runs at
 * a time.
 */
public final class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for Glide loads, network checks, toasts and string resources, and passed to
     * OfflineJsonStore.ensureDownloadDir and MyApplication.decryptFile when a downloaded row is
     * tapped.
     */
    Context context;
    /**
     * Stored by reference, not copied, so changes the caller makes to this list are seen at the
     * next bind. Positions index straight into it, and only indices 0 to 3 are ever bound.
     */
    ArrayList<ThemeItem> items;
    ThemeCallback callback;

    /**
     * Eight drawables shared by all rows. Each bind picks one at random as the Glide placeholder,
     * so the same row can show a different placeholder color each time it is bound.
     */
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

    TextPrefs storage;
    DownloadConfig downloadConfig;

    /**
     * Caps the row count at four. A list of 7 items gives 4, a list of 2 gives 2 and an empty list
     * gives 0, so positions past index 3 never reach onBindViewHolder.
     */
    @Override
    public final int getItemCount() {
        int count;
        if (this.items.size() < 4) {
            count = this.items.size();
        } else {
            count = 4;
        }
        return count;
    }

    /**
     * Returns the position itself, so every row has its own view type and RecyclerView reuses a
     * holder only for the position it was created for. The download listeners depend on this: the
     * holder they capture keeps showing the same item while the list is unchanged.
     */
    @Override
    public final int getItemViewType(int position) {
        return position;
    }

    /**
     * The size is logged before the list is stored, so a null list throws NullPointerException
     * here rather than at the first getItemCount call.
     */
    public ThemeAdapter(Context context, ArrayList<ThemeItem> items, ThemeCallback callback) {
        super();
        this.context = context;
        Logger.logError("arraySize", "" + items.size());
        this.items = items;
        storage = TextPrefs.getInstance(this.context);
        downloadConfig = new DownloadConfig();
        this.callback = callback;
    }

    /**
     * Inflates row_video_item for every view type, because the view type carries only the
     * position. An inflation failure is printed and null is returned instead of a holder.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        try {
            return new ThemeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_video_item, viewGroup, false));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the thumbnail, title and overlay visibility for one row and attaches two new click
     * listeners. The outer try covers the cast to ThemeViewHolder, and the inner try covers item
     * lookup and binding. Both only print the exception, so a failure leaves the holder's views as
     * they were.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        try {
            final ThemeViewHolder holder = (ThemeViewHolder) viewHolder;
            try {
                final ThemeItem item = this.items.get(position);
                Logger.logError("ThemeName", item.themeName);

                // Glide loads thumbnailUrl into the thumbnail and shows the chosen placeholder
                // until the image arrives.
                com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(context).load(item.thumbnailUrl);
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
                // With eight colors, nextInt(8) yields 0 to 7, which is always a valid index.
                int colorIndex = new Random().nextInt(this.placeholderColors.length);
                requestBuilder.apply(options.placeholder(this.placeholderColors[colorIndex])).into(holder.thumbnail);
                holder.title.setText(item.themeName);

                // Both branches hide the counter, indicator and mask; only the
                // DownloadStartListener callbacks show them. A downloaded row also hides its
                // download button, so a tap on that row lands on the item view listener, which
                // launches the theme.
                if (item.isDownloaded) {
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.counter.setVisibility(View.GONE);
                    holder.progressIndicator.setVisibility(View.GONE);
                    holder.downloadMask.setVisibility(View.GONE);
                } else {
                    holder.downloadButton.setVisibility(View.VISIBLE);
                    holder.counter.setVisibility(View.GONE);
                    holder.progressIndicator.setVisibility(View.GONE);
                    holder.downloadMask.setVisibility(View.GONE);
                }

                // Captures item and holder, so every download callback below writes to this row's
                // views and this ThemeItem.
                holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Offline: a toast is shown and isDownloadRunning is left untouched.
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            // The flag is static, so a chain started from any row or adapter
                            // instance refuses this tap. It is set before any request is built. It
                            // is cleared in the onComplete of the final request, or in the onError
                            // of either request.
                            if (MyApplication.isDownloadRunning) {
                                Toast.makeText(context, context.getResources().getString(R.string.please_wait_another), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                MyApplication.isDownloadRunning = true;
                                // If a file already exists at soundPath, the asset stage is
                                // skipped and only the bundle is fetched, with the counter
                                // starting at 50. Otherwise the asset is fetched first and the
                                // bundle request is started from the asset's onComplete.
                                if (new File(item.soundPath).exists()) {
                                    Logger.logError("downloadBundlePath", NetworkUtils.getFileName(item.themeName));
                                    // Saved into DownloadConfig.getDownloadDir() under the name
                                    // NetworkUtils.getFileName gives for the bundle URL. The log
                                    // line above passes item.themeName instead.
                                    DownloadRequestBuilder request = DownloadManager.download(item.bundleUrl, DownloadConfig.getDownloadDir(), NetworkUtils.getFileName(item.bundleUrl)).build();
                                    // On start the button is hidden and the counter, indicator and
                                    // mask are shown, so the row cannot be tapped for download
                                    // while the overlay covers it.
                                    request.startListener = new DownloadStartListener() {

                                        @Override
                                        public final void onStart() {
                                            holder.downloadButton.setVisibility(View.GONE);
                                            holder.counter.setVisibility(View.VISIBLE);
                                            holder.progressIndicator.setVisibility(View.VISIBLE);
                                            holder.downloadMask.setVisibility(View.VISIBLE);
                                        }
                                    };
                                    request.stateListener = new DownloadStateListener() {
                                    };
                                    request.pauseListener = new DownloadPauseListener() {
                                    };
                                    // The bundle fills the second half of the progress counter
                                    final boolean fullProgress = false;
                                    request.progressListener = new DownloadProgressListener() {

                                        @Override
                                        public final void onProgress(DownloadProgress downloadProgress) {
                                            long percent;
                                            long scale = 100;
                                            if (!fullProgress) {
                                                // Maps bundle bytes onto 50 to 100 with integer
                                                // division. For 3,000,000 of 6,000,000 bytes this
                                                // gives 25 + 50 = 75, and for 1 of 3 bytes it gives
                                                // 16 + 50 = 66. totalBytes must be nonzero, because
                                                // long division by zero throws ArithmeticException.
                                                percent = ((downloadProgress.currentBytes * 50L) / downloadProgress.totalBytes) + 50;
                                            } else {
                                                percent = (scale * downloadProgress.currentBytes) / (downloadProgress.totalBytes);
                                            }
                                            holder.counter.setText(String.valueOf(percent));
                                            Logger.logError("OnProgressListenerImage", "currentBytes :-  " + downloadProgress.currentBytes + "  totalBytes :-  " + downloadProgress.totalBytes);
                                        }
                                    };
                                    // The start, state, pause and progress listeners are assigned
                                    // to the request's fields before start; only the result
                                    // listener is passed to start itself.
                                    request.start(new DownloadResultListener() {

                                        @Override
                                        public final void onComplete() {
                                            Logger.logError("OnProgressListener", "Complete");
                                            holder.downloadButton.setVisibility(View.GONE);
                                            holder.counter.setVisibility(View.GONE);
                                            holder.progressIndicator.setVisibility(View.GONE);
                                            holder.downloadMask.setVisibility(View.GONE);
                                            // Updates the ThemeItem shared with the list, so the
                                            // next bind of this position takes the downloaded
                                            // branch, and the row listener, which reads
                                            // isDownloaded at tap time, launches instead of
                                            // downloading.
                                            item.isDownloading = false;
                                            item.isDownloaded = true;
                                            // Cleared after the views and item flags are updated,
                                            // which ends the one-at-a-time guard for every row.
                                            MyApplication.isDownloadRunning = false;
                                        }

                                        @Override
                                        public final void onError(DownloadError downloadError) {
                                            // Restores the download button and leaves isDownloaded
                                            // false, so a later tap starts again from the
                                            // soundPath check.
                                            holder.downloadButton.setVisibility(View.VISIBLE);
                                            holder.counter.setVisibility(View.GONE);
                                            holder.progressIndicator.setVisibility(View.GONE);
                                            holder.downloadMask.setVisibility(View.GONE);
                                            MyApplication.isDownloadRunning = false;
                                        }
                                    });
                                    return;
                                } else {
                                    // Asset stage: fetched from soundUrl into
                                    // DownloadConfig.getDownloadDir() under the name
                                    // NetworkUtils.getFileName derives from that URL.
                                    DownloadRequestBuilder request = DownloadManager.download(item.soundUrl, DownloadConfig.getDownloadDir(), NetworkUtils.getFileName(item.soundUrl)).build();
                                    request.startListener = new DownloadStartListener() {

                                        @Override
                                        public final void onStart() {
                                            holder.downloadButton.setVisibility(View.GONE);
                                            holder.counter.setVisibility(View.VISIBLE);
                                            holder.progressIndicator.setVisibility(View.VISIBLE);
                                            holder.downloadMask.setVisibility(View.VISIBLE);
                                        }
                                    };
                                    request.stateListener = new DownloadStateListener() {
                                    };
                                    request.pauseListener = new DownloadPauseListener() {
                                    };
                                    request.progressListener = new DownloadProgressListener() {

                                        @Override
                                        public final void onProgress(DownloadProgress downloadProgress) {
                                            // Maps asset bytes onto 0 to 50. For 1,200 of 4,800
                                            // bytes this gives 60,000 / 4,800 = 12. Multiplying by
                                            // 50 before dividing keeps the precision that dividing
                                            // first would lose to truncation.
                                            holder.counter.setText(String.valueOf((downloadProgress.currentBytes * 50L) / downloadProgress.totalBytes));
                                        }
                                    };
                                    // The bundle request is built only once the asset completes,
                                    // so the two downloads for one row never overlap.
                                    // isDownloadRunning stays true between the stages.
                                    request.start(new DownloadResultListener() {

                                        @Override
                                        public final void onComplete() {
                                            Logger.logError("OnProgressListener", "Complete");
                                            Logger.logError("downloadBundlePath", NetworkUtils.getFileName(item.themeName));
                                            // Same bundle request as in the branch where the
                                            // soundPath file exists, with the same 50 to 100
                                            // counter.
                                            DownloadRequestBuilder request = DownloadManager.download(item.bundleUrl, DownloadConfig.getDownloadDir(), NetworkUtils.getFileName(item.bundleUrl)).build();
                                            request.startListener = new DownloadStartListener() {

                                                @Override
                                                public final void onStart() {
                                                    holder.downloadButton.setVisibility(View.GONE);
                                                    holder.counter.setVisibility(View.VISIBLE);
                                                    holder.progressIndicator.setVisibility(View.VISIBLE);
                                                    holder.downloadMask.setVisibility(View.VISIBLE);
                                                }
                                            };
                                            request.stateListener = new DownloadStateListener() {
                                            };
                                            request.pauseListener = new DownloadPauseListener() {
                                            };
                                            // Not declared final, but the anonymous listener below
                                            // captures it, so Java requires it to stay effectively
                                            // final; assigning it again anywhere would stop
                                            // compilation.
                                            boolean fullProgress = false;
                                            request.progressListener = new DownloadProgressListener() {
                                                @Override
                                                public final void onProgress(DownloadProgress downloadProgress) {
                                                    long percent;
                                                    long scale = 100;
                                                    if (!fullProgress) {
                                                        percent = ((downloadProgress.currentBytes * 50L) / downloadProgress.totalBytes) + 50;
                                                    } else {
                                                        percent = (scale * downloadProgress.currentBytes) / (downloadProgress.totalBytes);
                                                    }
                                                    holder.counter.setText(String.valueOf(percent));
                                                    Logger.logError("OnProgressListenerImage", "currentBytes :-  " + downloadProgress.currentBytes + "  totalBytes :-  " + downloadProgress.totalBytes);
                                                }
                                            };
                                            request.start(new DownloadResultListener() {
                                                @Override
                                                public final void onComplete() {
                                                    // Both stages have finished, so the row overlay is
                                                    // removed, the item is marked downloaded and the
                                                    // shared guard is released.
                                                    Logger.logError("OnProgressListener", "Complete");
                                                    holder.downloadButton.setVisibility(View.GONE);
                                                    holder.counter.setVisibility(View.GONE);
                                                    holder.progressIndicator.setVisibility(View.GONE);
                                                    holder.downloadMask.setVisibility(View.GONE);
                                                    item.isDownloading = false;
                                                    item.isDownloaded = true;
                                                    MyApplication.isDownloadRunning = false;
                                                }

                                                @Override
                                                public final void onError(DownloadError downloadError) {
                                                    holder.downloadButton.setVisibility(View.VISIBLE);
                                                    holder.counter.setVisibility(View.GONE);
                                                    holder.progressIndicator.setVisibility(View.GONE);
                                                    holder.downloadMask.setVisibility(View.GONE);
                                                    MyApplication.isDownloadRunning = false;
                                                }
                                            });
                                        }

                                        // Asset failure: the bundle is never requested, the button
                                        // comes back, and the flag is cleared so any row can start
                                        // a download again.
                                        @Override
                                        public final void onError(DownloadError downloadError) {
                                            holder.downloadButton.setVisibility(View.VISIBLE);
                                            holder.counter.setVisibility(View.GONE);
                                            holder.progressIndicator.setVisibility(View.GONE);
                                            holder.downloadMask.setVisibility(View.GONE);
                                            MyApplication.isDownloadRunning = false;
                                        }
                                    });
                                    return;
                                }
                            }
                        } else {
                            // An offline tap shows only this toast, so the guard stays free for
                            // the next attempt.
                            Toast.makeText(context, context.getResources().getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                });

                // A tap on the row launches the theme when isDownloaded is true at tap time;
                // otherwise it runs the same download chain as the button.
                holder.itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public final void onClick(View view) {
                        if (item.isDownloaded){
                            // The launch file is in the directory returned by
                            // OfflineJsonStore.ensureDownloadDir and is named from the base name
                            // of bundlePath plus ".unity3d".
                            File lFile = new File(OfflineJsonStore.ensureDownloadDir(context) + File.separator + OfflineJsonStore.getFileBaseName(item.bundlePath) + ".unity3d");
                            Logger.logError("inputPath", item.themeName);

                            // An existing file is launched directly; a missing one is produced
                            // from the file at bundlePath first, and the exists check is then
                            // repeated.
                            if (lFile.exists()) {
                                // Three fields joined by '?' in this order: file path,
                                // gameObjectName, soundPath. Changing the order or the separator
                                // changes the string passed to loadInterstitialAd.
                                String mClickThemeForAds = lFile.getAbsolutePath() + "?" + item.gameObjectName + "?" + item.soundPath;
                                Logger.logDebug("itemClick", "mClickThemeForAds  : " + mClickThemeForAds);
                                // UnityPlayerActivity.instance is read without a null check. A
                                // null instance therefore throws NullPointerException at tap time,
                                // and the try blocks in onBindViewHolder do not catch it, because
                                // this code runs later inside the click callback.
                                UnityPlayerActivity.instance.initializeUi();
                                MyApplication.isThemeClicked = true;
                                MyApplication.isThemePending = true;
                                // Both MyApplication flags are set before loadInterstitialAd is
                                // called with the joined string and the value 1.
                                MyApplication.getInstance().loadInterstitialAd(mClickThemeForAds, 1);
                                return;
                            } else {
                                File file = new File(item.bundlePath);
                                try {
                                    // Any exception from decryptFile is printed and swallowed. The
                                    // exists check that follows decides the outcome, so an attempt
                                    // that leaves no output file ends in the error toast.
                                    MyApplication.decryptFile(file, lFile, context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (lFile.exists()) {
                                    // Same '?'-joined string and the same launch sequence as the
                                    // branch above, now using the file that decryptFile wrote.
                                    String mClickThemeForAds = lFile.getAbsolutePath() + "?" + item.gameObjectName + "?" + item.soundPath;
                                    Logger.logDebug("itemClick", "mClickThemeForAds  : " + mClickThemeForAds);
                                    UnityPlayerActivity.instance.initializeUi();
                                    MyApplication.isThemeClicked = true;
                                    MyApplication.isThemePending = true;
                                    MyApplication.getInstance().loadInterstitialAd(mClickThemeForAds, 1);
                                    return;
                                } else {
                                    // Reached when the .unity3d file is still absent after
                                    // decryptFile; isDownloaded stays true, so every later tap
                                    // retries the same path.
                                    Toast.makeText(context, context.getResources().getString(R.string.somthing_is_wrong), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }else {
                            // Same checks and the same asset-then-bundle chain as the download
                            // button handler, including the isDownloadRunning guard.
                            if (NetworkUtils.isNetworkAvailable(context)) {
                                if (MyApplication.isDownloadRunning) {
                                    Toast.makeText(context, context.getResources().getString(R.string.please_wait_another), Toast.LENGTH_SHORT).show();
                                    return;
                                } else {
                                    // Set before the soundPath check, so a second tap on any row
                                    // while this chain runs gets the please_wait_another toast.
                                    MyApplication.isDownloadRunning = true;
                                    if (new File(item.soundPath).exists()) {
                                        Logger.logError("downloadBundlePath", NetworkUtils.getFileName(item.themeName));
                                        // Bundle-only request for a row whose asset already exists
                                        // at soundPath; the counter runs from 50 to 100.
                                        DownloadRequestBuilder request = DownloadManager.download(item.bundleUrl, DownloadConfig.getDownloadDir(), NetworkUtils.getFileName(item.bundleUrl)).build();
                                        request.startListener = new DownloadStartListener() {

                                            @Override
                                            public final void onStart() {
                                                holder.downloadButton.setVisibility(View.GONE);
                                                holder.counter.setVisibility(View.VISIBLE);
                                                holder.progressIndicator.setVisibility(View.VISIBLE);
                                                holder.downloadMask.setVisibility(View.VISIBLE);
                                            }
                                        };
                                        request.stateListener = new DownloadStateListener() {
                                        };
                                        request.pauseListener = new DownloadPauseListener() {
                                        };
                                        final boolean fullProgress = false;
                                        request.progressListener = new DownloadProgressListener() {

                                            @Override
                                            public final void onProgress(DownloadProgress downloadProgress) {
                                                long percent;
                                                long scale = 100;
                                                if (!fullProgress) {
                                                    // Same 50 to 100 mapping as the download button
                                                    // path: 0 of 8,000 bytes shows 50, and 8,000 of
                                                    // 8,000 shows 100.
                                                    percent = ((downloadProgress.currentBytes * 50L) / downloadProgress.totalBytes) + 50;
                                                } else {
                                                    percent = (scale * downloadProgress.currentBytes) / (downloadProgress.totalBytes);
                                                }
                                                holder.counter.setText(String.valueOf(percent));
                                                Logger.logError("OnProgressListenerImage", "currentBytes :-  " + downloadProgress.currentBytes + "  totalBytes :-  " + downloadProgress.totalBytes);
                                            }
                                        };
                                        request.start(new DownloadResultListener() {

                                            @Override
                                            public final void onComplete() {
                                                Logger.logError("OnProgressListener", "Complete");
                                                holder.downloadButton.setVisibility(View.GONE);
                                                holder.counter.setVisibility(View.GONE);
                                                holder.progressIndicator.setVisibility(View.GONE);
                                                holder.downloadMask.setVisibility(View.GONE);
                                                item.isDownloading = false;
                                                // Because this listener reads isDownloaded at tap
                                                // time, the next tap on this row launches the theme
                                                // even before the row is rebound.
                                                item.isDownloaded = true;
                                                MyApplication.isDownloadRunning = false;
                                            }

                                            @Override
                                            public final void onError(DownloadError downloadError) {
                                                holder.downloadButton.setVisibility(View.VISIBLE);
                                                holder.counter.setVisibility(View.GONE);
                                                holder.progressIndicator.setVisibility(View.GONE);
                                                holder.downloadMask.setVisibility(View.GONE);
                                                // Clears the guard after a bundle failure; the asset
                                                // already on disk means the next tap fetches only
                                                // the bundle, provided it lands at soundPath.
                                                MyApplication.isDownloadRunning = false;
                                            }
                                        });
                                        return;
                                    } else {
                                        // Asset stage started from a row tap; it saves under the
                                        // same directory and name as the download button path.
                                        DownloadRequestBuilder request = DownloadManager.download(item.soundUrl, DownloadConfig.getDownloadDir(), NetworkUtils.getFileName(item.soundUrl)).build();
                                        request.startListener = new DownloadStartListener() {

                                            @Override
                                            public final void onStart() {
                                                holder.downloadButton.setVisibility(View.GONE);
                                                holder.counter.setVisibility(View.VISIBLE);
                                                holder.progressIndicator.setVisibility(View.VISIBLE);
                                                holder.downloadMask.setVisibility(View.VISIBLE);
                                            }
                                        };
                                        request.stateListener = new DownloadStateListener() {
                                        };
                                        request.pauseListener = new DownloadPauseListener() {
                                        };
                                        request.progressListener = new DownloadProgressListener() {

                                            @Override
                                            public final void onProgress(DownloadProgress downloadProgress) {
                                                // Same 0 to 50 mapping for the asset: 4,800 of 4,800
                                                // bytes shows 50, which is where the bundle counter
                                                // then resumes.
                                                holder.counter.setText(String.valueOf((downloadProgress.currentBytes * 50L) / downloadProgress.totalBytes));
                                            }
                                        };
                                        request.start(new DownloadResultListener() {

                                            @Override
                                            public final void onComplete() {
                                                Logger.logError("OnProgressListener", "Complete");
                                                Logger.logError("downloadBundlePath", NetworkUtils.getFileName(item.themeName));
                                                // Started from the asset's onComplete, exactly as in
                                                // the download button path, so the two stages run in
                                                // sequence.
                                                DownloadRequestBuilder request = DownloadManager.download(item.bundleUrl, DownloadConfig.getDownloadDir(), NetworkUtils.getFileName(item.bundleUrl)).build();
                                                request.startListener = new DownloadStartListener() {

                                                    @Override
                                                    public final void onStart() {
                                                        holder.downloadButton.setVisibility(View.GONE);
                                                        holder.counter.setVisibility(View.VISIBLE);
                                                        holder.progressIndicator.setVisibility(View.VISIBLE);
                                                        holder.downloadMask.setVisibility(View.VISIBLE);
                                                    }
                                                };
                                                request.stateListener = new DownloadStateListener() {
                                                };
                                                request.pauseListener = new DownloadPauseListener() {
                                                };
                                                // Captured by the listener below, like the earlier
                                                // copy. The else branch would use a 0 to 100 scale,
                                                // where 3 of 4 bytes gives 300 / 4 = 75.
                                                boolean fullProgress = false;
                                                request.progressListener = new DownloadProgressListener() {
                                                    @Override
                                                    public final void onProgress(DownloadProgress downloadProgress) {
                                                        long percent;
                                                        long scale = 100;
                                                        if (!fullProgress) {
                                                            percent = ((downloadProgress.currentBytes * 50L) / downloadProgress.totalBytes) + 50;
                                                        } else {
                                                            percent = (scale * downloadProgress.currentBytes) / (downloadProgress.totalBytes);
                                                        }
                                                        holder.counter.setText(String.valueOf(percent));
                                                        Logger.logError("OnProgressListenerImage", "currentBytes :-  " + downloadProgress.currentBytes + "  totalBytes :-  " + downloadProgress.totalBytes);
                                                    }
                                                };
                                                request.start(new DownloadResultListener() {
                                                    @Override
                                                    public final void onComplete() {
                                                        Logger.logError("OnProgressListener", "Complete");
                                                        holder.downloadButton.setVisibility(View.GONE);
                                                        holder.counter.setVisibility(View.GONE);
                                                        holder.progressIndicator.setVisibility(View.GONE);
                                                        holder.downloadMask.setVisibility(View.GONE);
                                                        item.isDownloading = false;
                                                        item.isDownloaded = true;
                                                        // Released only after this last stage, so taps on
                                                        // other rows were refused with the
                                                        // please_wait_another toast during both downloads.
                                                        MyApplication.isDownloadRunning = false;
                                                    }

                                                    @Override
                                                    public final void onError(DownloadError downloadError) {
                                                        holder.downloadButton.setVisibility(View.VISIBLE);
                                                        holder.counter.setVisibility(View.GONE);
                                                        holder.progressIndicator.setVisibility(View.GONE);
                                                        holder.downloadMask.setVisibility(View.GONE);
                                                        MyApplication.isDownloadRunning = false;
                                                    }
                                                });
                                            }

                                            @Override
                                            public final void onError(DownloadError downloadError) {
                                                holder.downloadButton.setVisibility(View.VISIBLE);
                                                holder.counter.setVisibility(View.GONE);
                                                holder.progressIndicator.setVisibility(View.GONE);
                                                holder.downloadMask.setVisibility(View.GONE);
                                                // Asset failure from a row tap: the same reset as in
                                                // the download button path, with no bundle request.
                                                MyApplication.isDownloadRunning = false;
                                            }
                                        });
                                        return;
                                    }
                                }
                            } else {
                                Toast.makeText(context, context.getResources().getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                });



            } catch (Exception e) {
                // Catches lookup and binding failures, such as an index past the end of the list,
                // and only prints them.
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Catches a failed cast of the holder to ThemeViewHolder and only prints it.
            e.printStackTrace();
        }
    }

    /**
     * Holds the six row views, looked up once when the holder is created. Each id must exist in
     * row_video_item; otherwise findViewById returns null and the first use in onBindViewHolder
     * throws into its catch.
     */
    public final class ThemeViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView counter;
        ImageView downloadButton;
        /**
         * Shown only while a request is running, together with counter and downloadMask.
         */
        Indicator progressIndicator;
        LinearLayout downloadMask;

        public ThemeViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.ivThumb);
            title = view.findViewById(R.id.tvVideoName);
            counter = view.findViewById(R.id.tvCounter);
            downloadButton = view.findViewById(R.id.ivThumbDownload);
            progressIndicator = view.findViewById(R.id.indicator);
            downloadMask = view.findViewById(R.id.downloadMask);
        }
    }
}
