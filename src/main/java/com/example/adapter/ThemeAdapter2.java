/*
 * Lists theme templates from UnityPlayerActivity.songs, showing each one's name, a thumbnail
 * loaded by Glide, and its download state. A tap on a downloaded theme makes sure a decrypted
 * .unity3d bundle exists and asks Unity's LoadTemplate object to load it, with or without the song
 * path depending on MyApplication.isThemeClicked. A tap on a theme that is not downloaded starts a
 * SoundDownloader for it when the network is up and no other download is running. Static
 * MyApplication flags gate both paths, and SongAdapter also writes isThemeClicked.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.activity.MyApplication;
import com.example.activity.UnityPlayerActivity;
import com.example.download.SoundDownloader;
import com.example.model.ThemeItem;
import com.example.utils.NetworkUtils;
import com.example.utils.OfflineJsonStore;
import com.mbit.introbit.intromaker.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public final class ThemeAdapter2 extends RecyclerView.Adapter {
    /**
     * Must be a UnityPlayerActivity, because every count and bind reads the item list through a
     * cast.
     */
    Context context;

    public ThemeAdapter2(Context context) {
        this.context = context;
    }

    private ThemeViewHolder inflateViewHolder(ViewGroup viewGroup) {
        try {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.preview_theme_item, viewGroup, false);
            return new ThemeViewHolder(v);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout, so the view type is ignored.
        return inflateViewHolder(viewGroup);
    }

    @Override
    public final int getItemCount() {
        // The row count is read straight from the activity's list.
        return ((UnityPlayerActivity) context).songs.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        final ThemeViewHolder holder = (ThemeViewHolder) viewHolder;
        final ThemeItem item = ((UnityPlayerActivity) context).songs.get(i);

        holder.nameText.setText(item.themeName);

        Glide.with(context)
                .load(item.thumbnailUrl)
                .centerCrop()
                .into(holder.iconImage);

        // The download state sets the icon and the bar: downloaded hides the icon and empties the
        // bar, downloading hides the icon and shows item.progress, and any other state shows the
        // icon. isDownloaded is checked first, so it wins when both flags are set.
        if (item.isDownloaded) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setProgress(0);
        } else if (item.isDownloading) {
            holder.downloadIcon.setVisibility(View.GONE);
            holder.progressBar.setProgress(item.progress);
        } else {
            holder.downloadIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(0);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (item.isDownloaded) {
                    // isTemplateLoading is set before loading starts, so a further tap does not begin a
                    // second template load. In this adapter it is cleared only when decryption
                    // leaves no asset file.
                    if (!MyApplication.isTemplateLoading) {
                        // Unity shows its loading panel before any decryption. Decryption then
                        // runs synchronously inside this click handler.
                        UnityPlayer.UnitySendMessage("LoadTemplate", "MakeLoadingPanelVisible", "");
                        MyApplication.isTemplateLoading = true;
                        // The decrypted bundle is kept in the download directory as the base name
                        // of bundlePath plus ".unity3d". An existing file is reused without
                        // decrypting again.
                        File assetfile = new File(OfflineJsonStore.ensureDownloadDir(context)
                                + File.separator
                                + OfflineJsonStore.getFileBaseName(item.bundlePath)
                                + ".unity3d");

                        // Decrypt the downloaded theme into an asset bundle when it is not there yet
                        if (!assetfile.exists()) {
                            File encryptfile = new File(item.bundlePath);
                            try {
                                // A decryption failure is only printed, and the exists check below
                                // decides whether to go on.
                                MyApplication.decryptFile(encryptfile, assetfile, context);
                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                            if (assetfile.exists()) {
                                // Unity receives one string with '?' between the parts: asset
                                // path, gameObjectName, and soundPath when isThemeClicked is set.
                                String uriPath = assetfile.getAbsolutePath() + "?" + item.gameObjectName;
                                // For example, "/dl/theme.unity3d?Intro" is sent as is, or
                                // extended to "/dl/theme.unity3d?Intro?/dl/song.mp3" when
                                // isThemeClicked is set.
                                if (MyApplication.isThemeClicked) {
                                    UnityPlayer.UnitySendMessage("LoadTemplate", "LoadAssetBundleWithSong", uriPath + "?" + item.soundPath);
                                } else {
                                    UnityPlayer.UnitySendMessage("LoadTemplate", "LoadAssetBundle", uriPath);
                                }
                            } else {
                                // Clearing the flag lets a later tap try the template load again
                                // after decryption failed.
                                MyApplication.isTemplateLoading = false;
                                Toast.makeText(context, context.getResources().getString(R.string.somthing_is_wrong), Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            // An already decrypted bundle is sent in the same message format as a
                            // freshly decrypted one.
                            String uriPath = assetfile.getAbsolutePath() + "?" + item.gameObjectName;
                            if (MyApplication.isThemeClicked) {

                                UnityPlayer.UnitySendMessage("LoadTemplate", "LoadAssetBundleWithSong", uriPath + "?" + item.soundPath);
                            } else {
                                UnityPlayer.UnitySendMessage("LoadTemplate", "LoadAssetBundle", uriPath);
                            }
                        }

                    }
                } else {
                    // A download needs a network. isDownloadRunning lets only one download start, and later
                    // taps get a wait message.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        // Without a network, only a toast is shown and no download starts.
                        Toast.makeText(context, context.getResources().getString(R.string.internet_not), Toast.LENGTH_SHORT).show();
                    } else if (!MyApplication.isDownloadRunning) {
                        MyApplication.isDownloadRunning = true;
                        // The downloader is created with the item, and no reference to it is kept.
                        // isDownloadRunning is never cleared in this adapter.
                        SoundDownloader downloader = new SoundDownloader(item);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.please_wait_another), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Views of one theme row, looked up once when the row is created.
     */
    public final class ThemeViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private TextView nameText;
        private ProgressBar progressBar;
        private ImageView downloadIcon;

        public ThemeViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.tvThemeName);
            downloadIcon = v.findViewById(R.id.iv_dowload);
            iconImage = v.findViewById(R.id.ivIcon);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }
}
