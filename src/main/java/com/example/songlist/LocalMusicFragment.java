/*
 * Shows a list in a RecyclerView backed by LocalMusicAdapter and draws a divider under each
 * visible row. onCreate reads the "dirid" and "TabIndex" arguments into folderId and tabIndex.
 * onCreateView then inflates the layout, builds the adapter, layout manager and divider, and hides
 * the loading layout once the adapter is attached.
 */
package com.example.songlist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.activity.LocalMusicPagerActivity;
import com.example.adapter.LocalMusicAdapter;
import com.example.utils.Logger;
import com.mbit.introbit.intromaker.R;

public final class LocalMusicFragment extends Fragment {
    public RecyclerView recyclerView;
    public LocalMusicAdapter adapter;
    /**
     * Stays -1 when there are no arguments or the "dirid" key is missing. tabIndex follows the
     * same rule with "TabIndex".
     */
    public int folderId = -1;
    public int tabIndex = -1;
    /**
     * Set only by the one-argument constructor. After the no-argument constructor it is null and
     * is passed to the adapter as is.
     */
    LocalMusicPagerActivity activity;
    RelativeLayout loadingLayout;

    public LocalMusicFragment() {
    }

    public LocalMusicFragment(LocalMusicPagerActivity localMusicPagerActivity) {
        this.activity = localMusicPagerActivity;
    }

    @Override
    @SuppressLint("NewApi")
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        Logger.logDebug("EPEP", "onCreateView() called");
        View view = inflater.inflate(R.layout.fragment_song_folder, group, false);
        loadingLayout = view.findViewById(R.id.rl_load_sound_blank);
        recyclerView = view.findViewById(R.id.rv_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVisibility(View.VISIBLE);
        ((Activity) group.getContext()).runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                try {
                    Logger.logDebug("EPEP", "settingAdapter() called");
                    adapter = new LocalMusicAdapter(LocalMusicFragment.this, activity, getActivity());
                    recyclerView.setLayoutManager(new LinearLayoutManager());
                    recyclerView.addItemDecoration(new ItemDivider(getContext()));
                    recyclerView.setAdapter(adapter);
                    // The loading layout is hidden only after the adapter is set. An exception in
                    // an earlier step leaves it visible.
                    loadingLayout.setVisibility(View.GONE);
                    Logger.logError("EPEP", "settingAdapter() end" + tabIndex);
                } catch (Exception e) {
                    // Exceptions are printed and logged, and the fragment keeps whatever setup
                    // steps had already finished.
                    e.printStackTrace();
                    Logger.logDebug("Error", "Ex : " + e.getMessage());
                }
            }
        });
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            folderId = arguments.getInt("dirid", -1);
            tabIndex = arguments.getInt("TabIndex", -1);
        }
        Logger.logError("GetIndex", "" + tabIndex);
    }

    /**
     * Draws the recyclerview_divider drawable across the padded width directly below each child
     * row.
     */
    public final class ItemDivider extends RecyclerView.ItemDecoration {
        private Drawable divider;

        public ItemDivider(Context context) {
            this.divider = context.getResources().getDrawable(R.drawable.recyclerview_divider);
        }

        @Override
        public final void onDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.State state) {
            int paddingLeft = recyclerView.getPaddingLeft();
            int width = recyclerView.getWidth() - recyclerView.getPaddingRight();
            int childCount = recyclerView.getChildCount();
            // Only attached children are visited, and the last row also gets a divider.
            for (int i = 0; i < childCount; i++) {
                View childAt = recyclerView.getChildAt(i);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                int bottom = (layoutParams.bottomMargin + childAt.getBottom());
                int intrinsicHeight = this.divider.getIntrinsicHeight() + bottom;
                this.divider.setBounds(paddingLeft, bottom, width, intrinsicHeight);
                this.divider.draw(canvas);
            }
        }
    }
}
