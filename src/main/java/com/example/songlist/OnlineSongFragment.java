/*
 * Lists a sound category's songs, loading them from the category's cached JSON through
 * OfflineJsonStore and fetching more from the API when the list is scrolled to its end. loaded is
 * false only when the cached count differs from a known themeCount, and that arms the scroll
 * listener. loadMoreSongs appends the fetched themes to both the category cache and the
 * "searchlist" cache, then rebuilds songs from the category cache. Each song's enabled flag
 * reflects whether its local file exists with the expected size. The mark and progress methods
 * change enabled, featured and scale on rows whose url matches.
 */
package com.example.songlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.activity.OnlineSongActivity;
import com.example.adapter.SongAdapter;
import com.example.audio.AudioPlayer;
import com.example.model.ThemeInfo;
import com.example.retrofit.APIClient;
import com.example.utils.Constants;
import com.example.utils.Logger;
import com.example.utils.OfflineJsonStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mbit.introbit.intromaker.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class OnlineSongFragment extends Fragment {
    public static int lastSelectedIndex = -1;
    /**
     * loadFailed is set when a page fetch fails or its JSON cannot be read. loaded being true
     * turns off scroll paging.
     */
    public boolean loadFailed;
    public boolean loaded;
    public SongAdapter adapter;
    public RecyclerView recyclerView;
    public String title;
    public ArrayList<ThemeInfo> songs = new ArrayList<>();
    private AudioPlayer audioPlayer = new AudioPlayer();
    private int pageIndex = 0;
    private String categoryKey;
    private Context context;
    private boolean loading;
    private LinearLayoutManager layoutManager;
    private OnlineSongActivity songActivity;
    private RelativeLayout loadingLayout;
    private int themeIndex;
    /**
     * Expected total for the category. The value -1 makes onCreateView treat the cached list as
     * complete.
     */
    private int themeCount;
    /**
     * Sent to the API as the category to page. The value -1 turns paging off.
     */
    private int categoryId;
    private Constants songStore;

    /**
     * Defaults leave loaded true, so paging stays off unless onCreateView finds fewer or more
     * cached songs than themeCount. categoryKey stays null with this constructor.
     */
    public OnlineSongFragment() {
        themeIndex = -1;
        pageIndex = 0;
        loading = false;
        loaded = true;
        loadFailed = false;
        title = "";
        songStore = new Constants();
    }

    public OnlineSongFragment(String categoryKey, int themeIndex, String title, int themeCount, int categoryId) {
        // Calling this() first sets the defaults, and the fields are then overwritten with the
        // given values.
        this();
        this.categoryKey = categoryKey;
        this.themeIndex = themeIndex;
        this.title = title;
        this.themeCount = themeCount;
        this.categoryId = categoryId;
    }

    private void setupRecyclerView() {
        // Download flags are refreshed before the adapter is built, so the first bind shows the
        // current file state.
        refreshDownloadStatus();
        adapter = new SongAdapter(songs, context, this);
        adapter.setSource(categoryKey, themeIndex);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                Logger.logError("checkBool", "isLoading : " + loading);
                Logger.logError("checkBool", "isLoaded : " + loaded);
                Logger.logError("checkBool", "CategoryId : " + categoryId);
                Logger.logError("checkBool", "CategoryThemeCount : " + themeCount);
                Logger.logError("checkBool", "mMusicDatas.size() : " + songs.size());
                // A page is fetched only when no fetch is running, loaded is false, categoryId is
                // set, fewer than themeCount songs are held, and the last completely visible
                // position equals the last index.
                if (!loading && !loaded && categoryId != -1 && themeCount != songs.size() && layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == songs.size() - 1) {
                    loadMoreSongs();
                }
            }
        });
    }

    /**
     * A song is enabled only when the file named by its description exists and its length equals
     * imagePath parsed as a long. For example, a 48000-byte file with imagePath "48000" is
     * enabled, and a partial 20000-byte file is not. A non-numeric imagePath throws
     * NumberFormatException.
     */
    private void refreshDownloadStatus() {
        for (int index = 0; index < songs.size(); index++) {
            File file = new File(songs.get(index).description);
            if (file.exists() && file.length() == Long.parseLong(songs.get(index).imagePath)) {
                songs.get(index).enabled = true;
            } else {
                songs.get(index).enabled = false;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blank, group, false);
        loadingLayout = view.findViewById(R.id.rl_loading_pager);
        recyclerView = view.findViewById(R.id.rv_recycler_view);
        recyclerView.setHasFixedSize(true);
        ArrayList<ThemeInfo> currentSongs = songs;
        // The cache is read only when songs is empty. A recreated view with songs already held
        // reuses them.
        if (currentSongs != null && currentSongs.size() == 0) {
            String json = OfflineJsonStore.readSoundCatFile(getActivity(), categoryKey);
            // With no cached JSON, the loading layout stays visible and no adapter is attached.
            if (json != null) {
                if (songs == null) {
                    songs = new ArrayList<>();
                }
                songs.clear();
                songs.addAll(OfflineJsonStore.parseSounds(json));
                // For example, a themeCount of 40 with 20 cached songs sets loaded false and arms
                // paging. A themeCount of -1 or an exact match sets it true.
                if (themeCount != -1 && songs.size() != themeCount) {
                    loaded = false;
                } else {
                    loaded = true;
                }
                loadingLayout.setVisibility(View.GONE);
                setupRecyclerView();
            }
        } else {
            setupRecyclerView();
            loadingLayout.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the toasts and cache reads made later from the API callbacks.
        this.context = context;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be an OnlineSongActivity, or the cast throws.
        songActivity = (OnlineSongActivity) getActivity();
    }

    /**
     * Every row whose url matches is set to downloading with the given progress in scale. The
     * whole adapter is refreshed once per match.
     */
    public final void updateDownloadProgress(String url, long progress) {
        for (int index = 0; index < songs.size(); index++) {
            if (songs.get(index).url.equals(url)) {
                songs.get(index).enabled = false;
                songs.get(index).featured = true;
                songs.get(index).scale = progress;
                adapter.notifyDataSetChanged();
            }
        }
    }

    public final void loadMoreSongs() {
        // Set before the request so scroll events during the fetch do not start another one.
        loading = true;
        Logger.logError("RetrofitResponce", "loadMore");
        APIClient.ApiInterface api = APIClient.getV3Client().create(APIClient.ApiInterface.class);
        Logger.logError("CategoryId", " " + categoryId);
        api.getCategorySounds("11", "" + categoryId).enqueue(new Callback<JsonObject>() {
            @Override
            public final void onFailure(Call<JsonObject> call, Throwable ex) {
                // loaded is left false so a later scroll can try again. The position just past the
                // last song is refreshed.
                Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_SHORT).show();
                loading = false;
                loaded = false;
                loadFailed = true;
                adapter.notifyItemChanged(songs.size());
            }

            @Override
            public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JSONObject object;
                if (response.isSuccessful()) {
                    try {
                        loadFailed = false;
                        // The Gson body is turned back into text and parsed with org.json. A
                        // JSONException here reaches the outer catch, which clears loading without
                        // setting loadFailed.
                        object = new JSONObject(new Gson().toJson(response.body()));
                        int size = songs.size();
                        try {
                            // Expects the fetched themes under data[0].themes.
                            JSONArray jsonArray = object.getJSONArray("data").getJSONObject(0).getJSONArray("themes");
                            String songsJson = OfflineJsonStore.readSoundCatFile(context, categoryKey);
                            String searchJson = OfflineJsonStore.readSoundCatFile(context, "searchlist");
                            Logger.logError("loadMoreData", "" + jsonArray.length());
                            JSONArray array = new JSONArray(songsJson);
                            JSONArray searchArray = new JSONArray(searchJson);
                            Logger.logError("loadMoreData", "" + array.length());
                            // Each fetched theme is appended to both cached arrays without
                            // checking whether it is already there.
                            for (int index = 0; index < jsonArray.length(); index++) {
                                array.put(jsonArray.get(index));
                                searchArray.put(jsonArray.get(index));
                            }
                            Logger.logError("loadMoreData", "" + array.length());
                            // Both caches are written before the category cache is read back, so
                            // songs reflects exactly what was saved.
                            OfflineJsonStore.saveSoundCatJson(context, array.toString(), categoryKey);
                            OfflineJsonStore.saveSoundCatJson(context, searchArray.toString(), "searchlist");
                            String savedJson = OfflineJsonStore.readSoundCatFile(context, categoryKey);
                            Logger.logError("loadMoreData", savedJson);
                            if (savedJson != null) {
                                if (songs != null) {
                                    songs.clear();
                                }
                                songs.addAll(OfflineJsonStore.parseSounds(savedJson));
                                refreshDownloadStatus();
                                adapter.notifyDataSetChanged();
                                // After one successful page loaded becomes true, and the scroll
                                // listener stops fetching.
                                loaded = true;
                                loading = false;
                                Logger.logError("afterAddData", "" + songs.size());
                            }
                            Logger.logError("newJsonArray", array.toString());
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // A malformed response or cache clears loading, sets loadFailed and
                            // refreshes the position past the last song. loaded keeps its value.
                            loading = false;
                            loadFailed = true;
                            adapter.notifyItemChanged(songs.size());
                        }
                        Logger.logError("RetrofitResponce", object.toString());
                    } catch (JSONException ex) {
                        loading = false;
                        ex.printStackTrace();
                    }
                } else {
                    loading = false;
                    loadFailed = true;
                    adapter.notifyItemChanged(songs.size());
                }
            }
        });
    }

    /**
     * Marks each matching row as downloading: enabled false and featured true.
     */
    public final void markDownloading(String url) {
        for (int index = 0; index < songs.size(); index++) {
            if (songs.get(index).url.equals(url)) {
                songs.get(index).enabled = false;
                songs.get(index).featured = true;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks each matching row as downloaded: enabled true and featured false.
     */
    public final void markDownloaded(String url) {
        for (int index = 0; index < songs.size(); index++) {
            if (songs.get(index).url.equals(url)) {
                songs.get(index).enabled = true;
                songs.get(index).featured = false;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns each matching row to not downloaded: both flags false.
     */
    public final void markNotDownloaded(String url) {
        for (int index = 0; index < songs.size(); index++) {
            if (songs.get(index).url.equals(url)) {
                songs.get(index).enabled = false;
                songs.get(index).featured = false;
                adapter.notifyDataSetChanged();
            }
        }
    }
}
