/*
 * Lists promoted apps fetched from a server, under an adaptive banner ad. refreshAds chooses
 * between the network and the JSON cache kept by OfflineJsonStore. With a cache, it fetches again
 * only when the minutes since the last successful fetch, stored in TextPrefs, reach
 * MyApplication.interstitialFrequency, and otherwise reads the cache. Without a cache, it needs a
 * connection. fetchAdsFromServer saves each successful response as JSON with a new timestamp and
 * falls back to the cache on any failure. Both paths fill the shared items list and the image URL
 * prefix that AdsAdapter binds from, and the retry button runs refreshAds again.
 */
package com.example.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.model.MoreAppsResponse;
import com.example.retrofit.APIClient;
import com.example.utils.AdUtils;
import com.example.utils.Logger;
import com.example.utils.NetworkUtils;
import com.example.utils.OfflineJsonStore;
import com.example.utils.TextPrefs;
import com.example.utils.startup.AppInitializer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.mbit.introbit.intromaker.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineAdsActivity extends AppCompatActivity {
    /**
     * Holds pref_last_load_time_ads, the time in milliseconds of the last successful fetch.
     */
    TextPrefs prefsManager;
    private Toolbar toolbar;
    private RecyclerView adsList;
    private RelativeLayout loadingLayout;
    private LinearLayout retryLayout;
    private Button retryButton;
    private TextView titleView;

    private FrameLayout adContainer;
    private AdView adView;
    private AdSize adSize;

    /**
     * Filled by the fetch or the cache path and read by AdsAdapter on each count and bind. While
     * it is null, the adapter reports zero rows.
     */
    private ArrayList<MoreAppsResponse.AppLink> items;

    /**
     * Builds a new adapter and layout manager on each call, so a retry replaces the list shown
     * before. urlPrefix is prepended to each row's image path.
     */
    private void showAdsList(String urlPrefix) {
        loadingLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        AdsAdapter adapater = new AdsAdapter(urlPrefix);
        LinearLayoutManager layoutManager = new LinearLayoutManager(1);
        adsList.setLayoutManager(layoutManager);
        adsList.setAdapter(adapater);
    }

    final void refreshAds() {
        String bFile = OfflineJsonStore.readAdsJson(this);
        if (bFile != null) {

            // The current time goes through a string and back, so the difference is just now minus
            // the stored time in ms. For example, a stored time 45 minutes old gives 45, which
            // fetches again when interstitialFrequency is 45 or less.
            String curTimeStamp = String.valueOf(System.currentTimeMillis());
            String lastTimeStamp = this.prefsManager
                    .getString("pref_last_load_time_ads", "1570007491990");
            Date curDate = new Date(Long.parseLong(curTimeStamp));
            Date subDate = new Date(Long.parseLong(lastTimeStamp));
            long difference = curDate.getTime() - subDate.getTime();
            long differenceMinutes = TimeUnit.MILLISECONDS.toMinutes(difference);
            Logger.logError("curTimeStamp", "Difference=>" + differenceMinutes);

            // A due refresh does not check the network first. A failed call lands in onFailure,
            // which falls back to the cache known to exist on this branch.
            if (differenceMinutes >= MyApplication.interstitialFrequency) {
                loadingLayout.setVisibility(View.VISIBLE);
                fetchAdsFromServer();
            } else {
                loadCachedAds();
            }

        } else {
            // With no cache, there is nothing to show offline, so the retry view appears at once.
            if (NetworkUtils.isNetworkAvailable(this)) {
                loadingLayout.setVisibility(View.VISIBLE);
                fetchAdsFromServer();
            } else {
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Retrofit delivers these callbacks on the Android main thread, which the view changes inside
     * them need.
     */
    private void fetchAdsFromServer() {
        APIClient.getV1Client().create(APIClient.ApiInterface.class)
                .getMoreApps("5").enqueue(new Callback<MoreAppsResponse>() {
            @Override
            public void onFailure(Call<MoreAppsResponse> call, Throwable t) {
                Logger.logError("RetrofitResponce", "onFailure");
                loadCachedAds();
            }

            @Override
            public void onResponse(Call<MoreAppsResponse> call,
                                   Response<MoreAppsResponse> response) {
                Logger.logError("RetrofitResponce", "onResponse");
                // Only a successful HTTP status stores the body. An error status falls back to the
                // cache, as a network failure does.
                if (response.isSuccessful()) {
                    MoreAppsResponse responseBody = response.body();
                    String respJson = new Gson().toJson(responseBody);
                    // The timestamp and cache are written before the items check, so an empty list
                    // is still cached and holds off the next fetch for interstitialFrequency
                    // minutes.
                    prefsManager.putString("pref_last_load_time_ads",
                            String.valueOf(System.currentTimeMillis()));
                    OfflineJsonStore.saveAdsJson(OnlineAdsActivity.this, respJson);
                    items = responseBody.items;
                    if (items != null && items.size() > 0) {
                        showAdsList(responseBody.moreImagePath);
                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }

                } else {
                    loadCachedAds();
                }
            }
        });
    }

    /**
     * Reads the JSON saved by fetchAdsFromServer. A missing cache, or one without apps, swaps the
     * loading view for the retry view.
     */
    private void loadCachedAds() {
        String jsonData = OfflineJsonStore.readAdsJson(this);
        if (jsonData != null) {
            // Gson reads back the shape saveAdsJson stored, so items and moreImagePath return as
            // they were fetched.
            MoreAppsResponse responseBody = new Gson().fromJson(jsonData, MoreAppsResponse.class);
            items = responseBody.items;
            if (items != null && items.size() > 0) {
                showAdsList(responseBody.moreImagePath);
            } else {
                loadingLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        } else {
            retryLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only finishes, and the toolbar arrow calls this same method.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppInitializer.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_ads);
        try {
            adContainer = findViewById(R.id.ad_view_container);

            Display display = this.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;

            float adWidthPixels = adContainer.getWidth();
            // If the container hasn't been laid out yet, use the full screen width.
            if (adWidthPixels == 0) {
                adWidthPixels = outMetrics.widthPixels;
            }
            // The adaptive size takes a width in dp: for example 720 px at density 2.0 gives 360
            // dp.
            int adWidth = (int) (adWidthPixels / density);

            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

            // The banner's pixel height is reserved before any ad loads. The cast needs a
            // LinearLayout parent, and a failure here is caught so the list still loads.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adContainer.getLayoutParams();
            layoutParams.height = adSize.getHeightInPixels(this);
            adContainer.setLayoutParams(layoutParams);

            // Posted so the AdView is built and loaded after onCreate returns, with its own catch.
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Create an ad.
                        adView = new AdView(OnlineAdsActivity.this);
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
                        // Add the AdView to the view hierarchy.
                        adContainer.removeAllViews();
                        adContainer.addView(adView);
                        // Set the adaptive ad size to the ad view.
                        adView.setAdSize(adSize);
                        // Create an ad request.
                        new AdUtils();
                        AdRequest adRequest = AdUtils.buildAdRequest(OnlineAdsActivity.this);
                        // Start loading the ad.
                        adView.loadAd(adRequest);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar = findViewById(R.id.toolbar);
        adsList = findViewById(R.id.rvAds);
        loadingLayout = findViewById(R.id.rl_loading_pager);
        retryLayout = findViewById(R.id.llRetry);
        retryButton = findViewById(R.id.btnRetry);
        titleView = findViewById(R.id.tvTitleTextAppName);
        // prefsManager must be set before refreshAds below reads the last load time.
        prefsManager = TextPrefs.getInstance(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setTextSize(18.0f);
        titleView.setTypeface(
                Typeface.createFromAsset(getAssets(), "fonts/MuseoSans_bold.otf"));
        // refreshAds returns after enqueueing any request, so a network result arrives later,
        // after the listeners below are attached.
        refreshAds();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshAds();
            }
        });
    }

    /**
     * Reads the activity's items list directly instead of holding a copy, so items must be set
     * before an adapter is shown. Each row shows one app image and opens that app's link.
     */
    final class AdsAdapter extends RecyclerView.Adapter {
        String urlPrefix;

        public AdsAdapter(String urlPrefix) {
            this.urlPrefix = urlPrefix;
        }

        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            return new AdViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_ads_items, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            AdViewHolder vh = (AdViewHolder) holder;
            // position indexes items directly, and getItemCount keeps it in range of the same
            // list.
            final MoreAppsResponse.AppLink appLink = (MoreAppsResponse.AppLink) items.get(position);
            // The image URL is urlPrefix plus the row's relative imageUrl, for example prefix "P/"
            // and "a.png" give "P/a.png".
            Glide.with(OnlineAdsActivity.this).load(this.urlPrefix + appLink.imageUrl)
                    .apply(new RequestOptions().placeholder(R.color.card_bg_color)).fitCenter()
                    .into(vh.adImageView);

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link opens through a VIEW intent in a new, cleared task. If no app can
                    // handle it, the exception is caught and a toast is shown.
                    Uri marketUri = Uri.parse(appLink.link);
                    Intent marketIntent = new Intent("android.intent.action.VIEW", marketUri);
                    marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    try {
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(OnlineAdsActivity.this,
                                OnlineAdsActivity.this.getString(R.string.google_play_msg),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        /**
         * Keeps the row's image view found once, so binding does not search the layout again.
         */
        public final class AdViewHolder extends RecyclerView.ViewHolder {
            private ImageView adImageView;

            public AdViewHolder(View itemView) {
                super(itemView);
                adImageView = itemView.findViewById(R.id.ivAds);
            }
        }
    }
}
