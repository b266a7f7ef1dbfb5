package com.example.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

public final class MusicPlayer {
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public String path = null;
    private AssetManager assetManager;

    public MusicPlayer(Context context) {
        assetManager = context.getAssets();
    }

    /**
     * start and pause are guarded by isPlaying, so repeated calls do nothing.
     */
    public final void play() {
        if (!this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.start();
        }
    }

    /**
     * The cast keeps only the low 32 bits, so values past Integer.MAX_VALUE milliseconds wrap.
     */
    public final void seekTo(long duration) {
        this.mediaPlayer.seekTo((int) duration);
    }

    public final void pause() {
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }
}
