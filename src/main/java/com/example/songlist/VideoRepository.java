/*
 * Paged theme grid for one category. onCreateView fills items from the offline cache, decides
 * whether everything is already there, and if not asks the server for page + 1. Each response gets
 * the response's base paths prefixed to three file fields; the themes are then parsed and
 * appended, and isAllLoaded is recomputed. A scroll listener asks for the next page when the row
 * after the last theme is fully shown, no request is running, none has failed, and more remain.
 * loading, loadFailed and isAllLoaded are the shared state that gates every request.
 */
package com.example.songlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adapter.VideoListAdapter;
import com.example.model.ThemeItem;
import com.example.retrofit.APIClient;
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

/**
 * One category page of SeeAllActivity. It shows the category's cached themes (the server's first
 * page) and fetches the following pages while it holds fewer than themeCount. "What's New" has
 * category id -1 and count -1 and loads nothing more.
 */
public final class VideoRepository extends Fragment {
    /**
     * Only ever appended to. Cached themes come first, then each fetched page in order.
     */
    public ArrayList<ThemeItem> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public VideoListAdapter adapter;
    /**
     * True for category -1, once items reaches themeCount, or after an empty page. Once true, no
     * further request starts.
     */
    public boolean isAllLoaded;
    /**
     * Set while a request is pending and stays set after a failure or an unparsable body. This
     * stops the scroll listener until loadMore is called again, which clears it.
     */
    public boolean loadFailed;
    /**
     * Prevents a second request while one is in flight. Set by loadMore and cleared in both
     * callbacks.
     */
    private boolean loading;
    /**
     * Pages fetched by this fragment so far. Each request asks for page + 1, and page advances
     * only after a response's themes array was read.
     */
    private int page;
    private String catName;
    private int catId;
    private int themeCount;
    private Context context;

    public VideoRepository(String catName, int catId, int themeCount) {
        this.catName = catName;
        this.catId = catId;
        this.themeCount = themeCount;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the cache read and the adapter, which both run after attach.
        this.context = context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blank, group, false);
        recyclerView = view.findViewById(R.id.rv_recycler_view);
        // The fragment's own loading panel is hidden at once and never shown again here.
        view.findViewById(R.id.rl_loading_pager).setVisibility(View.GONE);
        String json = OfflineJsonStore.loadThemeCatJson(context, catName);
        if (json != null) {
            addThemes(OfflineJsonStore.parseThemes(json));
        }
        // For example, 20 cached themes with themeCount 50 leave this false and start a request
        // below. A themeCount of -1 makes the size check true for any list.
        isAllLoaded = catId == -1 || items.size() >= themeCount;
        // Two columns.
        layoutManager = new GridLayoutManager(2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new VideoListAdapter(context, this, catName);
        recyclerView.setAdapter(adapter);
        // The next page is fetched when the footer row comes into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // With 20 themes, position 20 is the row after them. The flags allow one request
                // at a time and stop requests after a failure or at the end.
                if (!loading && !loadFailed && !isAllLoaded && layoutManager.findLastCompletelyVisibleItemPosition() >= items.size()) {
                    loadMore();
                }
            }
        });
        // Fetches one page at once when the cache doesn't cover the category, without waiting for
        // a scroll.
        if (!isAllLoaded) {
            loadMore();
        }
        return view;
    }

    /**
     * A theme counts as downloaded when its bundle and sound files are both there.
     */
    private void addThemes(ArrayList<ThemeItem> themes) {
        for (ThemeItem item : themes) {
            // Checked once, as each theme is added.
            item.isDownloaded = new File(item.bundlePath).exists() && new File(item.soundPath).exists();
            items.add(item);
        }
    }

    public final void loadMore() {
        // Both flags are set before the request goes out. The scroll listener therefore won't
        // start a second one, and a new attempt clears an earlier failure.
        loading = true;
        loadFailed = false;
        APIClient.ApiInterface api = APIClient.getV4Client().create(APIClient.ApiInterface.class);
        // page + 1 is the next page not yet fetched by this fragment. The other arguments go out
        // as fixed strings.
        api.loadMore("11", String.valueOf(page + 1), "26", String.valueOf(catId)).enqueue(new Callback<JsonObject>() {
            @Override
            public final void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                loading = false;
                // The request counts as failed until the body parses fully, so a non-2xx reply or
                // a JSONException leaves this true.
                loadFailed = true;
                if (response.isSuccessful()) {
                    try {
                        // The Gson tree is serialised again so org.json can walk it. Only the
                        // first element of "data" is read.
                        JSONObject object = new JSONObject(new Gson().toJson(response.body()));
                        JSONArray themes = object.getJSONArray("data").getJSONObject(0).getJSONArray("themes");
                        // The file fields come relative, as in SeeAllActivity.saveThemeData.
                        for (int i = 0; i < themes.length(); i++) {
                            JSONObject theme = themes.getJSONObject(i);
                            // For example, a bundle_path of "base/" and a Theme_Bundle of "x.zip"
                            // become "base/x.zip". The three base paths are shared by every theme
                            // in the page.
                            theme.put("Theme_Bundle", object.getString("bundle_path") + theme.getString("Theme_Bundle"));
                            theme.put("Thumnail_Big", object.getString("thumb_big_path") + theme.getString("Thumnail_Big"));
                            theme.put("SoundFile", object.getString("sound_path") + theme.getString("SoundFile"));
                        }
                        // Advanced after the prefixing loop, so a JSONException there leaves page
                        // unchanged and the same page is asked for next time.
                        page++;
                        addThemes(OfflineJsonStore.parseThemes(themes.toString()));
                        // An empty page means the server has no more, whatever the count said.
                        isAllLoaded = items.size() >= themeCount || themes.length() == 0;
                        loadFailed = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether parsing succeeded or not, so the list redraws with the new flags.
                adapter.notifyDataSetChanged();
            }

            @Override
            public final void onFailure(Call<JsonObject> call, Throwable t) {
                loading = false;
                // A network or conversion failure ends in the same state as an unparsable body.
                loadFailed = true;
                adapter.notifyDataSetChanged();
            }
        });
    }
}
