/*
 * Fills a RecyclerView on MyCreationActivity with two kinds of row: native ad rows and saved-video
 * rows, chosen per entry of the activity's videoList. The adapter keeps no list of its own and
 * reads and changes activity.videoList directly, so the activity and adapter share that list. Ad
 * rows request a fresh native ad each time they are bound and fill the views once it arrives.
 * Video rows show a Glide thumbnail and the file name, and wire buttons that play, delete or share
 * the entry. Play and thumbnail taps store an index in selectedPosition and then call openPlayer,
 * which starts the player screen with that index.
 */
package com.example.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.activity.MyCreationActivity;
import com.example.activity.MyCreationPlayer;
import com.example.utils.AdUtils;
import com.example.utils.FileUtils;
import com.example.utils.Logger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mbit.introbit.intromaker.R;

import java.io.File;

/**
 * Row kind and all row data come from activity.videoList, so any change to that list must be
 * followed by a notify call on this adapter.
 */
public final class VideoAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor casts this same object to MyCreationActivity, so a Context of any other type
     * throws ClassCastException at construction.
     */
    Context context;
    MyCreationActivity activity;
    /**
     * Highest position that has already played the entry animation. Starting at -1 lets position 0
     * animate on its first bind.
     */
    private int lastAnimatedPosition = -1;

    public VideoAdapter(Context context) {
        this.context = context;
        activity = (MyCreationActivity) context;
        AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
    }

    /**
     * Counts ad and video entries alike, because both live in the same activity list.
     */
    @Override
    public final int getItemCount() {
        return (activity.videoList.size());
    }

    // Ad entries use view type 1, videos view type 0
    @Override
    public final int getItemViewType(int position) {
        // The entry's isHidden flag is what marks it as an ad slot.
        return activity.videoList.get(position).isHidden ? 1 : 0;
    }

    /**
     * Inflates the ad layout for type 1 and the video row layout for any other type, without
     * attaching it to the parent, since RecyclerView attaches rows itself. If inflation throws,
     * the exception is printed and null is returned.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        try {
            if (viewType == 1) {
                return new MyCreationAdViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.ad_unified_my_creation, viewGroup, false));
            } else {
                return new MyCreationItemViewHolder(
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.recycler_item, viewGroup, false));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Splits on the holder's view type. Ad holders start an ad request. Video holders get their
     * thumbnail, title, share state and click listeners. Each listener captures this bind's
     * position value. Every failure is printed and otherwise swallowed, so a bad row leaves its
     * views as they were.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            if (holder.getItemViewType() == 1) {
                final MyCreationAdViewHolder adHolder = (MyCreationAdViewHolder) holder;
                try {
                    // The ad unit id comes from a string resource. A new loader and request are
                    // made on every bind of an ad row, including rebinds while scrolling.
                    AdLoader.Builder builder = new AdLoader.Builder(context, context.getString(R.string.admob_banner_native_adv));
                    builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public final void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                            // The holder's view is cast to the SDK's native ad view. The listener
                            // runs later, when the ad arrives, and fills whichever holder this
                            // bind captured.
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) adHolder.unifiedAdView;
                            try {
                                // Each asset view is registered with the ad view before its
                                // content is set, so the SDK knows which child shows which asset.
                                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                                adView.setBodyView(adView.findViewById(R.id.ad_body));
                                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                                adView.setStoreView(adView.findViewById(R.id.ad_store));
                                ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                                // Missing optional assets are made INVISIBLE rather than GONE, so
                                // the row keeps its layout size whatever the ad supplies.
                                if (ad.getBody() == null) {
                                    adView.getBodyView().setVisibility(View.INVISIBLE);
                                } else {
                                    adView.getBodyView().setVisibility(View.VISIBLE);
                                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                                }
                                if (ad.getCallToAction() == null) {
                                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                                } else {
                                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                                    ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
                                }
                                // The store icon image is shown or hidden together with the store
                                // text, so an icon never appears without a store name.
                                if (ad.getStore() == null) {
                                    adView.findViewById(R.id.appinstall_store_icon).setVisibility(View.INVISIBLE);
                                    adView.getStoreView().setVisibility(View.INVISIBLE);
                                } else {
                                    adView.findViewById(R.id.appinstall_store_icon).setVisibility(View.VISIBLE);
                                    adView.getStoreView().setVisibility(View.VISIBLE);
                                    ((TextView) adView.getStoreView()).setText(ad.getStore());
                                }
                                if (ad.getStarRating() == null) {
                                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                                } else {
                                    ((RatingBar) adView.getStarRatingView()).setRating(ad.getStarRating().floatValue());
                                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                                }
                                // Binding the ad object comes last, after every asset view is
                                // registered and filled.
                                adView.setNativeAd(ad);


                                // Video lifecycle callbacks are only attached when the ad has
                                // video content.
                                VideoController videoController = ad.getVideoController();
                                if (videoController.hasVideoContent()) {
                                    videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                        @Override
                                        public final void onVideoEnd() {
                                            super.onVideoEnd();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Video options are built with builder defaults and passed to the loader
                    // through the native ad options.
                    NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder();

                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .build();

                    adOptions.setVideoOptions(videoOptions);
                    builder.withNativeAdOptions(adOptions.build());
                    AdLoader adLoader = builder.withAdListener(new AdListener() {
                        @Override
                        public final void onAdFailedToLoad(int errorCode) {
                        }
                    }).build();
                    new AdUtils();
                    // loadAd returns at once, and the result reaches the listeners above
                    // asynchronously. The request itself is built by AdUtils from the context.
                    adLoader.loadAd(AdUtils.buildAdRequest(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Logger.logDebug("WWW", "loadSimpledata() called pos = " + position);
                    MyCreationItemViewHolder myCreationItemViewHolder = (MyCreationItemViewHolder) holder;
                    ImageView imageView = myCreationItemViewHolder.thumbnailView;
                    // Glide loads the thumbnail from the entry's file path and handles its own
                    // caching and cancellation for the reused ImageView.
                    Glide.with(this.context).load(this.activity.videoList.get(position).path).into(imageView);
                    View view = holder.itemView;
                    // Only positions past the furthest one animated so far play the entry effect.
                    // For example, after binding 0, 1 and 2, lastAnimatedPosition is 2, so
                    // scrolling back to 1 shows no animation but reaching 3 does.
                    if (position > this.lastAnimatedPosition) {
                        // Scales x and y from 0 to 1 around the row's center. The constant 1 is
                        // Animation.RELATIVE_TO_SELF, so 0.5f means half the view's own width and
                        // height.
                        Animation animation = new ScaleAnimation(0, 1, 0, 1, 1, 0.5f, 1, 0.5f);
                        animation.setDuration(400L);
                        view.startAnimation(animation);
                        this.lastAnimatedPosition = position;
                    }
                    // The shown name is the title with ".mp4" appended. Selecting the TextView
                    // lets a marquee ellipsize scroll, since marquee runs only while the view is
                    // selected.
                    myCreationItemViewHolder.fileNameText.setText((activity.videoList.get(position).title) + ".mp4");
                    myCreationItemViewHolder.fileNameText.setSelected(true);
                    // isFavorite controls whether the inline share row is open and switches the
                    // share icon to match.
                    if (activity.videoList.get(position).isFavorite) {
                        myCreationItemViewHolder.shareMoveLayout.setVisibility(View.VISIBLE);
                        myCreationItemViewHolder.shareButton.setImageResource(R.drawable.icon_close_share);
                    } else {
                        myCreationItemViewHolder.shareMoveLayout.setVisibility(View.GONE);
                        myCreationItemViewHolder.shareButton.setImageResource(R.drawable.icon_share);
                    }
                    myCreationItemViewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // The index handed to the player comes from the activity's lookup by
                            // file path, not from the adapter position, and openPlayer reads it
                            // from selectedPosition.
                            selectedPosition = activity.findVideoIndex(activity.videoList.get(position).path);
                            final VideoAdapter adapter = VideoAdapter.this;
                            adapter.openPlayer();
                        }
                    });
                    myCreationItemViewHolder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // Same flow as the play button, so tapping the thumbnail also opens
                            // the player.
                            selectedPosition = activity.findVideoIndex(activity.videoList.get(position).path);
                            Logger.logDebug("VIndex", "Index : " + selectedPosition);

                            final VideoAdapter adapter = VideoAdapter.this;
                            adapter.openPlayer();
                        }
                    });

                    // Asks for confirmation before deleting. Only the positive button changes
                    // files or the list.
                    myCreationItemViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            try {
                                AlertDialog.Builder ad = new AlertDialog.Builder(
                                        VideoAdapter.this.context,
                                        R.style.AppAlertDialog
                                );
                                ad.setTitle(
                                        R.string.deletetitle);
                                // The message joins the localized text, the entry title, ".mp4"
                                // and " ?".
                                ad.setMessage(
                                        VideoAdapter.this.context.getResources().getString(
                                                R.string.deleteMessage) + (activity.videoList.get(
                                                position).title) + ".mp4 ?"
                                );
                                ad.setPositiveButton(
                                        VideoAdapter.this.context.getString(
                                                R.string.delete_btn
                                        ),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public final void onClick(DialogInterface dialogInterface, int i) {
                                                try {
                                                    // The file at the entry's path is deleted first.
                                                    // After that the entry is removed from the shared
                                                    // list, the views are refreshed, and the empty-state
                                                    // layout is switched.
                                                    FileUtils.deleteRecursively(
                                                            VideoAdapter.this.context,
                                                            new File(
                                                                    activity.videoList.get(
                                                                            position).path
                                                            )
                                                    );
                                                    // Removal is skipped when the list is null or empty.
                                                    if (activity.videoList != null && activity.videoList.size() > 0) {
                                                        activity.videoList.remove(position);
                                                    }
                                                    activity.videoAdapter.notifyDataSetChanged();
                                                    // Swaps between the no-videos layout and the list
                                                    // depending on the count left after removal. For
                                                    // example, deleting the only entry leaves size 0 and
                                                    // shows noVideoLayout.
                                                    if (activity.videoList.size() <= 0) {
                                                        activity.noVideoLayout.setVisibility(View.VISIBLE);
                                                        activity.recyclerView.setVisibility(View.GONE);
                                                    } else {
                                                        activity.noVideoLayout.setVisibility(View.GONE);
                                                        activity.recyclerView.setVisibility(View.VISIBLE);
                                                    }
                                                    // Reloads the activity's videos on the thread-pool
                                                    // executor, so the task does not wait behind other
                                                    // AsyncTasks the way the default serial executor
                                                    // would make it.
                                                    activity.new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                                            new Void[0]);
                                                    notifyDataSetChanged();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                );
                                // A null listener means Cancel only closes the dialog.
                                ad.setNegativeButton(
                                        VideoAdapter.this.context.getString(
                                                R.string.cancel_btn
                                        ),
                                        null
                                );
                                ad.show();
                            } catch (Resources.NotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    myCreationItemViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            // Passing null for both package and label matches the default branch
                            // of the shared listener below.
                            activity.shareVideo(position, null, null);
                        }
                    });

                    // The more button calls the same share action as the share button.
                    myCreationItemViewHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            activity.shareVideo(position, null, null);
                        }
                    });

                    // A single listener serves all four inline share buttons. It tells them apart
                    // by view id, and each id maps to a fixed target package name and display
                    // label for shareVideo.
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.iv_share_fb_vi:
                                    activity.shareVideo(position,
                                            "com.facebook.katana", "Facebook");
                                    return;
                                case R.id.iv_share_insta_vi:
                                    activity.shareVideo(position,
                                            "com.instagram.android", "Instagram");
                                    return;
                                case R.id.iv_share_wsp_vi:
                                    activity.shareVideo(position,
                                            "com.whatsapp", "Whatsapp");
                                    return;
                                case R.id.iv_share_youtube_vi:
                                    activity.shareVideo(position,
                                            "com.google.android.youtube", "YouTube");
                                    return;
                                // Any id not listed falls back to the same call as the plain share
                                // button.
                                default:
                                    activity.shareVideo(position, null,
                                            null);
                                    return;
                            }
                        }
                    };

                    // All four buttons get the same listener instance, so adding another target
                    // means adding both a case above and a registration here.
                    myCreationItemViewHolder.shareWhatsAppButton.setOnClickListener(onClickListener);
                    myCreationItemViewHolder.shareFacebookButton.setOnClickListener(onClickListener);
                    myCreationItemViewHolder.shareInstagramButton.setOnClickListener(onClickListener);
                    myCreationItemViewHolder.shareYouTubeButton.setOnClickListener(onClickListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner (non-static) holder that keeps only the container for the native ad.
     */
    public final class MyCreationAdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Later cast to UnifiedNativeAdView, so the view with id unified in the ad layout must be
         * of that type.
         */
        View unifiedAdView;

        public MyCreationAdViewHolder(View view) {
            super(view);
            unifiedAdView = view.findViewById(R.id.unified);
        }
    }

    /**
     * Static holder that looks up every child view once, so binding only sets content and
     * listeners.
     */
    public static final class MyCreationItemViewHolder extends RecyclerView.ViewHolder {
        TextView fileNameText;
        LinearLayout shareMoveLayout;
        ImageView playButton;
        ImageView shareButton;
        ImageView moreButton;
        ImageView deleteButton;
        ImageView thumbnailView;
        LinearLayout shareVideoLayout;
        ImageView shareWhatsAppButton;
        ImageView shareFacebookButton;
        ImageView shareInstagramButton;
        ImageView shareYouTubeButton;
        RelativeLayout shareRootLayout;

        public MyCreationItemViewHolder(View view) {
            super(view);
            playButton = view.findViewById(R.id.ivPlay);
            shareVideoLayout = view.findViewById(R.id.llShareVideo);
            thumbnailView = view.findViewById(R.id.videoplayer_vl);
            fileNameText = view.findViewById(R.id.txtfilename_vl);
            deleteButton = view.findViewById(R.id.ivDelete);
            shareButton = view.findViewById(R.id.ivShare);
            shareWhatsAppButton = view.findViewById(R.id.iv_share_wsp_vi);
            shareFacebookButton = view.findViewById(R.id.iv_share_fb_vi);
            shareInstagramButton = view.findViewById(R.id.iv_share_insta_vi);
            shareYouTubeButton = view.findViewById(R.id.iv_share_youtube_vi);
            moreButton = view.findViewById(R.id.ivMore);
            shareRootLayout = view.findViewById(R.id.share_root);
            shareMoveLayout = view.findViewById(R.id.ll_share_move);
        }
    }

    /**
     * Set by the play and thumbnail listeners right before openPlayer, which reads it. It is
     * shared by all rows and holds only the latest tap.
     */
    int selectedPosition;
    /**
     * Copies selectedPosition into the activity's pendingPosition and sends it as the extra under
     * video_index. That extra sits inside a Bundle stored under video_info, with is_from_preview
     * set to false.
     */
    public final void openPlayer() {
        MyCreationActivity activity = (MyCreationActivity) this.context;
        activity.pendingPosition = selectedPosition;
        Intent intent = new Intent(activity, MyCreationPlayer.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_preview", false);
        bundle.putInt("video_index", activity.pendingPosition);
        intent.putExtra("video_info", bundle);
        activity.startActivity(intent);
    }
}
