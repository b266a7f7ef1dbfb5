/*
 * Lists ThemeInfo songs for one OnlineSongFragment page, with an extra footer row that shows a
 * spinner or a retry button while the fragment has not finished loading. The enabled flag decides
 * what a song row offers: enabled songs can be previewed with play/pause and chosen with the use
 * button, and the other songs can be downloaded through OnlineSongActivity.downloadSound, with
 * featured and scale driving the progress display. Previews play through an AudioPlayer owned by
 * the adapter. The static AudioPlayer.currentIndex and pendingIndex record which page and row last
 * started playing, so that row can be reset from any page. Choosing a song sends its path to Unity
 * and closes the activity with that path as the result.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.activity.MyApplication;
import com.example.activity.OnlineSongActivity;
import com.example.audio.AudioPlayer;
import com.example.model.ThemeInfo;
import com.example.songlist.OnlineSongFragment;
import com.example.utils.Logger;
import com.example.view.rounded_imageview.RoundedImageView;
import com.mbit.introbit.intromaker.R;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public final class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type of the footer row; song rows use 0. getItemViewType and onCreateViewHolder must
     * agree on this value.
     */
    private final int loadingViewType = 4;
    /**
     * Bound rows are read from this list, while the row count and view type come from
     * fragment.songs.
     */
    public ArrayList<ThemeInfo> songs;
    Context context;
    /**
     * This adapter's own player for row previews, created once in the constructor.
     */
    AudioPlayer musicPlayer;
    OnlineSongFragment fragment;
    /**
     * Position of the row shown as playing, or -1 for none. An adapter on another page sets it
     * back to -1 when one of its own rows starts playing.
     */
    int selectedPosition = -1;
    /**
     * Passed to every playOrPause call. It stays -1 until setSource is called.
     */
    int sourceIndex = -1;
    private String sourceTag = "";

    public SongAdapter(ArrayList<ThemeInfo> arrayList, Context context, OnlineSongFragment fragment) {
        this.songs = arrayList;
        this.context = context;
        musicPlayer = new AudioPlayer();
        this.fragment = fragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The footer gets the item_loading layout, and any other view type gets a song row.
        if (viewType == loadingViewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_loading, viewGroup, false);
            return new LoadingViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_online_music_item, viewGroup, false);
            return new SongViewHolder(v);
        }
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        // On each bind the footer reads the fragment's loadFailed flag: it shows retry after a
        // failed load and the spinner otherwise.
        if (viewHolder.getItemViewType() == loadingViewType) {
            final LoadingViewHolder loadingHolder = (LoadingViewHolder) viewHolder;

            if (fragment.loadFailed) {
                loadingHolder.retryButton.setVisibility(View.VISIBLE);
                loadingHolder.progressBar.setVisibility(View.GONE);
            } else {
                loadingHolder.retryButton.setVisibility(View.GONE);
                loadingHolder.progressBar.setVisibility(View.VISIBLE);
            }
            // The spinner replaces the retry button before loadMoreSongs() runs, so the footer shows
            // the new request without waiting for a rebind.
            loadingHolder.retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    loadingHolder.retryButton.setVisibility(View.GONE);
                    loadingHolder.progressBar.setVisibility(View.VISIBLE);
                    fragment.loadMoreSongs();
                }
            });


        } else {
            final SongViewHolder songViewHolder = (SongViewHolder) viewHolder;
            Logger.logDebug("ONCRE", "onBindViewHolder : " + i);
            final ThemeInfo song = songs.get(i);
            songViewHolder.nameText.setText(song.title);
            // The end time label is a fixed text and does not come from the song.
            songViewHolder.endTimeText.setText("00.30");
            // enabled picks the action area: download for songs that are not available yet,
            // use/play for the rest. The percentage text starts hidden and is shown again below
            // only while a download is running.
            if (!song.enabled) {
                songViewHolder.downloadLayout.setVisibility(View.VISIBLE);
                songViewHolder.useLayout.setVisibility(View.GONE);
                songViewHolder.progressText.setVisibility(View.GONE);
            } else {
                songViewHolder.downloadLayout.setVisibility(View.GONE);
                songViewHolder.useLayout.setVisibility(View.VISIBLE);
                songViewHolder.progressText.setVisibility(View.GONE);
                songViewHolder.downloadProgress.setProgress(0);
            }
            // Selection styling runs only while some row is selected. The selected row gets the
            // pause icon and the selected button background, and every other row gets the play
            // icon and the normal look.
            if (selectedPosition != -1) {
                if (selectedPosition == i) {
                    songViewHolder.coverImage.setSelected(true);
                    songViewHolder.coverBorder.setSelected(true);
                    songViewHolder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_selected));
                    songViewHolder.playPauseIcon.setImageResource(R.drawable.icon_player_pause);
                    Logger.logDebug("check", "T checked=" + selectedPosition + "  Position=" + i);
                } else {
                    songViewHolder.coverImage.setSelected(false);
                    songViewHolder.coverBorder.setSelected(false);
                    songViewHolder.useButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_gradiant_use_normal));
                    songViewHolder.playPauseIcon.setImageResource(R.drawable.icon_player_play);
                    Logger.logDebug("check", "F checked=" + selectedPosition + "  Position=" + i);
                }
            }
            if (!song.enabled) {
                Logger.logDebug("CCC", i + "isAvailableOffline==" + false);
                // "featured" marks a song whose download is in progress
                if (song.featured) {
                    songViewHolder.downloadIcon.setVisibility(View.GONE);
                    // scale is truncated to an int for both the bar and the label, so a scale of
                    // 42.7 shows "42" and sets progress 42.
                    songViewHolder.downloadProgress.setProgress((int) song.scale);
                    songViewHolder.progressText.setVisibility(View.VISIBLE);
                    songViewHolder.progressText.setText((int) song.scale + "");
                } else {
                    Logger.logDebug("CCC", i + "isDownloading==" + false);
                    songViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    songViewHolder.downloadProgress.setProgress(0);
                    songViewHolder.progressText.setVisibility(View.GONE);
                }
            }

            songViewHolder.useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The song's description is the path that is stored in
                    // AudioPlayer.currentPath, sent to Unity and returned to the caller.
                    AudioPlayer.currentPath = song.description;

                    Logger.logDebug("SONGGGGU", "callll");

                    String path = AudioPlayer.currentPath;
                    // ThemeAdapter2 reads isThemeClicked. While it is false, a theme tap sends
                    // LoadAssetBundle without the song info.
                    MyApplication.isThemeClicked = false;
                    // Unity receives the path on the SelectMusic object through its
                    // GetSelectedMusicPath method.
                    UnityPlayer.UnitySendMessage("SelectMusic", "GetSelectedMusicPath", path);


                    // The same path goes back to the calling activity under "audio_path" with
                    // result code 1, and then the activity closes.
                    Intent intent = new Intent();
                    intent.putExtra("audio_path", path);
                    ((OnlineSongActivity) context).setResult(1, intent);
                    ((OnlineSongActivity) context).finish();
                }
            });

            // A tap on the play area of an enabled song toggles its preview. For a song that is
            // not enabled, the same tap starts its download.
            songViewHolder.useLayout.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public final void onClick(View view) {
                                                                if (songs.get(i).enabled) {
                                                                    Logger.logDebug("SELELLELLEPOS", "cp" + selectedPosition + "==" + i);
                                                                    // The cover's selected state serves as the row's
                                                                    // playing flag. It is flipped first and then read
                                                                    // back to choose between play and stop.
                                                                    if (songViewHolder.coverImage.isSelected()) {
                                                                        songViewHolder.coverImage.setSelected(false);
                                                                        songViewHolder.coverBorder.setSelected(false);
                                                                        songViewHolder.playPauseIcon.setImageResource(R.drawable.icon_player_play);
                                                                    } else {
                                                                        songViewHolder.coverImage.setSelected(true);
                                                                        songViewHolder.coverBorder.setSelected(true);
                                                                        songViewHolder.playPauseIcon.setImageResource(R.drawable.icon_player_pause);
                                                                    }
                                                                    if (songViewHolder.coverImage.isSelected()) {
                                                                        selectedPosition = i;
                                                                        Logger.logDebug("SELELLELLE", "cp" + selectedPosition + "==" + i);
                                                                        // Playback starts only when the song has a
                                                                        // description path. Without one the row still looks
                                                                        // selected, but nothing plays and pendingIndex stays
                                                                        // unchanged.
                                                                        if (songs.get(i).description != null) {
                                                                            OnlineSongActivity onlineSongActivity = (OnlineSongActivity) context;
                                                                            // currentIndex -1 means no page has played yet, so
                                                                            // there is no earlier row to reset.
                                                                            if (AudioPlayer.currentIndex != -1) {
                                                                                try {
                                                                                    // Reset the play state of the previously playing row on the ViewPager page that holds it
                                                                                    Fragment pageFragment = onlineSongActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + AudioPlayer.currentIndex);


                                                                                    // The tag uses the "android:switcher:<pager
                                                                                    // id>:<position>" form that FragmentPagerAdapter
                                                                                    // gives its pages, so currentIndex serves as a
                                                                                    // ViewPager page position. The lookup gives null
                                                                                    // when that page fragment does not exist.
                                                                                    if (pageFragment != null) {
                                                                                        OnlineSongFragment songFragment = (OnlineSongFragment) pageFragment;
                                                                                        // Another page's adapter forgets its selected row, so a rebind there shows it as not playing.
                                                                                        if (songFragment.adapter != SongAdapter.this) {
                                                                                            songFragment.adapter.selectedPosition = -1;
                                                                                        }
                                                                                        // pendingIndex is the adapter position of the last
                                                                                        // row that started playing. Subtracting the first
                                                                                        // visible position turns it into a child index: with
                                                                                        // pendingIndex 12 and first visible 9, child 3 is
                                                                                        // reset. When that row is off screen, getChildAt
                                                                                        // gives null and the row is restyled on its next
                                                                                        // bind.
                                                                                        if (AudioPlayer.pendingIndex != -1) {
                                                                                            View v = songFragment.recyclerView.getChildAt(AudioPlayer.pendingIndex - ((LinearLayoutManager) songFragment.recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
                                                                                            Logger.logDebug("UUU", "B IF index = " + AudioPlayer.pendingIndex);
                                                                                            if (v == null) {
                                                                                                Logger.logDebug("UUU", "IN IF v == null");
                                                                                            } else {
                                                                                                Logger.logDebug("UUU", "IN IF v != null");
                                                                                                ImageView imageView = v.findViewById(R.id.image_content);
                                                                                                ImageView imageViewBorder = v.findViewById(R.id.image_content_border);
                                                                                                ImageView imgPause = v.findViewById(R.id.ivPopularPlayPause);
                                                                                                // The old row's views are changed directly to the
                                                                                                // play icon and an unselected cover, the same look
                                                                                                // the bind gives a row that is not selected.
                                                                                                imgPause.setImageResource(R.drawable.icon_player_play);
                                                                                                imageView.setSelected(false);
                                                                                                imageViewBorder.setSelected(false);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                } catch (IllegalStateException e) {
                                                                                    // An IllegalStateException thrown during the reset
                                                                                    // is printed, and playback below still starts.
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }

                                                                            // The adapter's player is asked to play this
                                                                            // description with this adapter's sourceIndex.
                                                                            // pendingIndex then records this row for the next
                                                                            // reset.
                                                                            musicPlayer.playOrPause(songs.get(i).description, true, sourceIndex);

                                                                            AudioPlayer.pendingIndex = i;
                                                                        }
                                                                    } else {
                                                                        Logger.logDebug("SELELLELLE", "cp-1");
                                                                        // Deselecting clears selectedPosition and calls
                                                                        // playOrPause with false for the same song.
                                                                        selectedPosition = -1;
                                                                        musicPlayer.playOrPause(songs.get(i).description, false, sourceIndex);
                                                                    }
                                                                    // The full rebind restyles every visible row from
                                                                    // selectedPosition, so only the chosen row keeps the
                                                                    // pause icon.
                                                                    SongAdapter.this.notifyDataSetChanged();
                                                                } else {
                                                                    AudioPlayer audioPlayer = new AudioPlayer();
                                                                    // Without connectivity the tap does nothing.
                                                                    if (!AudioPlayer.checkConnectivity(context)) {
                                                                        return;
                                                                    }
                                                                    String findUri = song.url;
                                                                    Logger.logDebug("SONGGGGG", "if false find_uri" + song.url);
                                                                    // featured is set before downloadSound, so a second
                                                                    // tap during the download starts nothing, and the
                                                                    // next bind shows progress.
                                                                    if (!song.featured) {
                                                                        song.featured = true;

                                                                        ((OnlineSongActivity) context).downloadSound(findUri, song.count);
                                                                    }
                                                                }
                                                            }


                                                        }
            );

            // The download icon starts the same download as a tap on the play area of a song that
            // is not enabled, and the same featured check guards it.
            songViewHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AudioPlayer audioPlayer = new AudioPlayer();
                    if (!AudioPlayer.checkConnectivity(context)) {
                        return;
                    }
                    String findUri = song.url;

                    if (!song.featured) {
                        song.featured = true;

                        ((OnlineSongActivity) context).downloadSound(findUri, song.count);
                    }
                }
            });
        }
    }


    /**
     * Called by the owner after construction. sourceIndex is then passed to each playOrPause call.
     */
    public final void setSource(String sourceTag, int sourceIndex) {
        this.sourceTag = sourceTag;
        this.sourceIndex = sourceIndex;
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions past the last song are the footer, so with 20 songs position 20 is the loading
        // row.
        return position >= fragment.songs.size() ? loadingViewType : 0;
    }

    @Override
    public final int getItemCount() {
        // While fragment.loaded is false, one extra row is counted for the footer, so 20 songs
        // give 21 rows. Once loaded is true the footer is no longer counted.
        if (!fragment.loaded) {
            Logger.logError("getItemCount", "in progress");
            return fragment.songs.size() + 1;
        } else {
            Logger.logError("getItemCount", "out progress");
            return fragment.songs.size();
        }


    }

    /**
     * Views of one song row, looked up once when the row is created.
     */
    public static final class SongViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RoundedImageView coverImage;
        ImageView coverBorder;
        TextView useButton;
        TextView endTimeText;
        LinearLayout imageLayout;
        LinearLayout downloadLayout;
        LinearLayout useLayout;
        ImageView downloadIcon;
        ImageView playPauseIcon;
        ProgressBar downloadProgress;
        TextView progressText;

        public SongViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.tvMusicName);
            coverImage = v.findViewById(R.id.image_content);
            coverBorder = v.findViewById(R.id.image_content_border);
            useButton = v.findViewById(R.id.tvUseMusic);
            endTimeText = v.findViewById(R.id.tvMusicEndTime);
            imageLayout = v.findViewById(R.id.image_layout);
            downloadLayout = v.findViewById(R.id.ll_download);
            useLayout = v.findViewById(R.id.llUseMusic);
            downloadIcon = v.findViewById(R.id.iv_dowload);
            playPauseIcon = v.findViewById(R.id.ivPopularPlayPause);
            downloadProgress = v.findViewById(R.id.progressBar);
            progressText = v.findViewById(R.id.tvProgress);
        }
    }

    /**
     * Footer views: after binding, either the spinner or the retry button is visible, not both.
     */
    final class LoadingViewHolder extends RecyclerView.ViewHolder {
        Button retryButton;
        ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
            retryButton = view.findViewById(R.id.btnRetry);
        }
    }
}
