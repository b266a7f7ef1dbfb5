/*
 * Launcher that embeds the engine's view under its own song list and at once starts MainActivity
 * on top. Each onResume rebuilds songs from the cached search list and re-checks the files on
 * disk. The three row-update methods, reached through the static instance, change the download
 * flags of matching rows and redraw only those rows. songs are the adapter's rows, so every change
 * to them here is followed by a notify call.
 */
package com.example.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.adapter.ThemeAdapter2;
import com.example.model.ThemeItem;
import com.example.utils.OfflineJsonStore;
import com.franmontiel.localechanger.LocaleChanger;
import com.mbit.introbit.intromaker.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;

/**
 * Launcher: hosts the engine's view and opens MainActivity over it. The screens that hand a
 * template to the engine finish, which shows this again. songs are the rows of ThemeAdapter2.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * Set in onCreate and never cleared here. It gives other code the most recently created
     * launcher.
     */
    public static UnityPlayerActivity instance;
    /**
     * Cleared and refilled on every resume. Row positions passed to the adapter are indexes into
     * this list.
     */
    public ArrayList<ThemeItem> songs = new ArrayList<>();
    protected UnityPlayer unityPlayer;
    ThemeAdapter2 adapter;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleChanger.delegate.configureBaseContext(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_unity_player);
        unityPlayer = new UnityPlayer(this);
        ((FrameLayout) findViewById(R.id.unity_player_container)).addView(unityPlayer, 0);
        RecyclerView recyclerView = findViewById(R.id.rv_unity_songs);
        recyclerView.setLayoutManager(new LinearLayoutManager());
        adapter = new ThemeAdapter2(this);
        recyclerView.setAdapter(adapter);
        // Started only from onCreate, so MainActivity opens once per launcher instance. The
        // launcher shows again only when the screens above it finish.
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Each time the host shows, songs are the cached themes (the "searchlist" cache), each
     * downloaded when both its bundle and its sound are on the device.
     */
    @Override
    protected void onResume() {
        super.onResume();
        songs.clear();
        // A null list from the parser leaves songs empty instead of failing.
        ArrayList<ThemeItem> cached = OfflineJsonStore.parseThemes(OfflineJsonStore.loadThemeCatJson(this, "searchlist"));
        if (cached != null) {
            songs.addAll(cached);
        }
        for (ThemeItem song : songs) {
            // Recomputed from disk on each resume, so a download finished while another screen was
            // up shows correctly. Both files are needed: a bundle without its sound counts as not
            // downloaded.
            song.isDownloaded = new File(song.bundlePath).exists() && new File(song.soundPath).exists();
        }
        // Any row may have changed, so every row is redrawn.
        adapter.notifyDataSetChanged();
    }

    /**
     * Readies the engine's view for a template: full screen, with the input focus.
     */
    public final void initializeUi() {
        // Hides the status and navigation bars. Sticky immersive mode lets a swipe show them
        // briefly before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        unityPlayer.requestFocus();
    }

    /**
     * The three row updates below set the flags of every song with this name, ignoring case.
     */
    public final void updateSongProgress(String themeName, int progress) {
        // Turns downloading on and downloaded off, so a row that was downloaded shows progress
        // again. Ad rows are skipped.
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isAd && songs.get(i).themeName.equalsIgnoreCase(themeName)) {
                songs.get(i).isDownloading = true;
                songs.get(i).isDownloaded = false;
                songs.get(i).progress = progress;
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Both flags off puts the row back to not downloaded. progress keeps its last value.
     */
    public final void clearSongStatus(String themeName) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isAd && songs.get(i).themeName.equalsIgnoreCase(themeName)) {
                songs.get(i).isDownloading = false;
                songs.get(i).isDownloaded = false;
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * The finished state. Only rows with the same name, ignoring case, are changed, and progress
     * is left as it was.
     */
    public final void markSongDownloaded(String themeName) {
        for (int i = 0; i < songs.size(); i++) {
            if (!songs.get(i).isAd && songs.get(i).themeName.equalsIgnoreCase(themeName)) {
                songs.get(i).isDownloading = false;
                songs.get(i).isDownloaded = true;
                adapter.notifyItemChanged(i);
            }
        }
    }
}
