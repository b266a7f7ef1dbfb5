/*
 * Shows a searchable grid of themes read from the offline "searchlist" JSON, with each theme's
 * download state taken from whether its files exist on disk. onCreate parses the list into items,
 * sets the download flags and attaches a SearchAdapter whose filter is driven by the search box.
 * From onCreate until onDestroy the instance sits in MyApplication.searchActivity, and the three
 * mark/update methods change the flags of visible matching rows and ask the adapter to rebind
 * them. System UI is hidden again on resume and on layout changes while no keyboard appears open.
 */
package com.example.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adapter.SearchAdapter;
import com.example.model.ThemeItem;
import com.example.utils.Logger;
import com.example.utils.OfflineJsonStore;
import com.example.view.EmptyRecyclerView;
import com.locale.context.wrapper.LocaleContextWrapper;
import com.mbit.introbit.intromaker.R;

import java.io.File;
import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {
    /**
     * Full parsed list; stays null when no cached search JSON exists, which the text watcher
     * checks before filtering.
     */
    public ArrayList<ThemeItem> items;
    /**
     * The list the mark/update methods index by adapter position; onCreate points it at the same
     * list object as items.
     */
    public ArrayList<ThemeItem> filteredItems = new ArrayList<>();
    RelativeLayout mainLayout;
    Toolbar toolbar;
    EmptyRecyclerView recyclerView;
    EditText searchInput;
    SearchAdapter adapter;
    /**
     * Kept so the mark/update methods can read which positions are on screen; it stays null when
     * the list was empty, and then those methods do nothing.
     */
    private GridLayoutManager layoutManager;

    /**
     * A theme counts as downloaded only when both its bundle file and its sound file exist; if
     * either is missing the flag is set to false, so any value parsed from the JSON is replaced.
     */
    private void refreshDownloadStatus() {
        for (int i = 0; i < items.size(); i++) {
            File theme = new File(items.get(i).bundlePath);
            File sound = new File(items.get(i).soundPath);
            if ((theme.exists()) && (sound.exists())) {
                items.get(i).isDownloaded = true;
            } else {
                items.get(i).isDownloaded = false;
            }
        }
    }

    /**
     * mark theme as downloaded
     *
     * @param themeName : Name of the theme
     */
    public final void markAsDownloaded(String themeName) {
        if (layoutManager != null && adapter != null) {
            // Only rows between the first and last visible positions are updated; entries scrolled
            // off screen keep their old flags.
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();

            if ((first != RecyclerView.NO_POSITION) && (last != RecyclerView.NO_POSITION) && (recyclerView != null)) {
                for (int i = first; i <= last; i++) {
                    // Ad rows are skipped before their themeName is compared.
                    if (!filteredItems.get(i).isAd) {
                        if (filteredItems.get(i).themeName.equalsIgnoreCase(themeName)) {
                            filteredItems.get(i).isDownloading = false;
                            filteredItems.get(i).isDownloaded = true;
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mark theme as Progress
     *
     * @param themeName : Name of the theme
     * @param progress  : Status of the progress
     */
    public final void updateProgress(String themeName, float progress) {
        if (layoutManager != null && adapter != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();

            if ((first != RecyclerView.NO_POSITION) && (last != RecyclerView.NO_POSITION) && (recyclerView != null)) {
                for (int i = first; i <= last; i++) {
                    if (!filteredItems.get(i).isAd) {
                        if (filteredItems.get(i).themeName.equalsIgnoreCase(themeName)) {
                            filteredItems.get(i).isDownloading = true;
                            filteredItems.get(i).isDownloaded = false;
                            // The float is truncated toward zero, so a progress of 42.9 is stored
                            // as 42.
                            filteredItems.get(i).progress = (int) progress;
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mark the theme as not downloaded
     *
     * @param themeName : Name of the theme
     */
    public final void markAsNotDownloaded(String themeName) {
        if (layoutManager != null && adapter != null) {
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if ((first != RecyclerView.NO_POSITION) && (last != RecyclerView.NO_POSITION) && (recyclerView != null)) {
                for (int i = first; i <= last; i++) {
                    if (!filteredItems.get(i).isAd) {
                        if (filteredItems.get(i).themeName.equalsIgnoreCase(themeName)) {
                            filteredItems.get(i).isDownloading = false;
                            filteredItems.get(i).isDownloaded = false;
                            adapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Activity resources are resolved through the context returned by
        // LocaleContextWrapper.wrap rather than the plain base context.
        super.attachBaseContext(LocaleContextWrapper.wrap(base));
    }

    /**
     * Hide the system UI
     */
    public final void hideSystemUi() {
        // Levels 12 to 18 get a single visibility call, 19 and up use immersive sticky mode with
        // the navigation bar hidden, and 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Handle the back presses.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Invoke when activity is created for the first time
     *
     * @param savedInstanceState : Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and cleared in onDestroy, so the static field refers to this
        // instance only while it is alive.
        MyApplication.searchActivity = this;
        hideSystemUi();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        mainLayout = findViewById(R.id.rlMainSearch);
        recyclerView = findViewById(R.id.rvSearch);
        searchInput = findViewById(R.id.inputSearch);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String jsonData = OfflineJsonStore.loadThemeCatJson(this, "searchlist");
        if (jsonData != null) {
            if (items == null) {
                items = new ArrayList<>();
            }

            items.clear();
            items.addAll(OfflineJsonStore.parseThemes(jsonData));

            // Both fields now refer to the same list object, so a flag changed through one is seen
            // through the other.
            filteredItems = items;
            Logger.logDebug("Tag", "Filter Size=>" + filteredItems.size());
            // The layout manager and adapter are created only for a non-empty list; otherwise both
            // stay null.
            if (items.size() != 0) {
                // Flags are set before the adapter is attached so the first bind already shows the
                // right download state.
                refreshDownloadStatus();


                layoutManager = new GridLayoutManager(2);
                recyclerView.setEmptyView(findViewById(R.id.list_empty));
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.addItemDecoration(new SpacingDecoration());
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                adapter = new SearchAdapter(SearchActivity.this);
                recyclerView.setAdapter(adapter);
            }
        }

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // items is non-null and non-empty exactly when the adapter was created, so this
                // check also keeps the filter call from reaching a null adapter.
                if (items != null && items.size() > 0) {
                    adapter.getFilter().filter(charSequence);
                }
            }

            @Override
            public final void afterTextChanged(Editable editable) {

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                Rect r = new Rect();
                mainLayout.getWindowVisibleDisplayFrame(r);
                int height = mainLayout.getRootView().getHeight();
                // Example: a root height of 2000 and a visible bottom of 1900 give 100, below the
                // 300 limit, so the UI is hidden again; if the bottom drops to 1200 the difference
                // is 800 and nothing is done.
                int heightDiff = height - r.bottom;

                // if more than 15% of the screen, its probably a keyboard...
                if (!(heightDiff > height * 0.15)) {
                    hideSystemUi();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so the static field no longer points at the destroyed activity.
        MyApplication.searchActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
    }

    /**
     * Spaces cells that alternate between a left and a right column: every cell gets 20 px below,
     * its outer side gets the full 20 px and the side facing the other column half of that, so the
     * gap between columns also totals 20 px.
     */
    public final class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 20;

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            outRect.bottom = spacing;
            int halfSpace = spacing / 2;
            // Example: position 4 is even, giving left 20 and right 10, while position 5 gets left
            // 10 and right 20. A view without an adapter position returns -1, and -1 % 2 is -1 in
            // Java, so it takes the odd branch.
            if ((position % 2) == 0) {
                outRect.left = spacing;
                outRect.right = halfSpace;
            } else {
                outRect.left = halfSpace;
                outRect.right = spacing;
            }
        }
    }
}
