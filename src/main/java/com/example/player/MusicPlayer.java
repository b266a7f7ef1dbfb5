/*
 * Wraps one MediaPlayer with play and pause calls that check its state first. Also holds a
 * prepared listener whose start depends on a static flag in LocalMusicPagerActivity.
 */
package com.example.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import com.example.activity.LocalMusicPagerActivity;

public final class MusicPlayer {
    public MediaPlayer mediaPlayer = new MediaPlayer();
    public String path = null;
    private AssetManager assetManager;

    public MusicPlayer(Context context) {
        assetManager = context.getAssets();
    }

    /**
     * Checks isPlaying first, so a call while already playing does nothing.
     */
    public final void play() {
        if (!this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.start();
        }
    }

    /**
     * MediaPlayer takes int milliseconds, so the long is cast and values above Integer.MAX_VALUE
     * wrap.
     */
    public final void seekTo(long duration) {
        this.mediaPlayer.seekTo((int) duration);
    }

    public final void pause() {
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    public static final class StartWhenPrepared implements MediaPlayer.OnPreparedListener {
        final MusicPlayer musicPlayer;

        public StartWhenPrepared(MusicPlayer musicPlayer) {
            this.musicPlayer = musicPlayer;
        }

        /**
         * Starts playback only when the flag is already true. When it is false, this player stays
         * silent and the flag is set, so the next prepared player starts.
         */
        @Override
        public final void onPrepared(MediaPlayer mediaPlayer) {
            if (LocalMusicPagerActivity.isRunning) {
                mediaPlayer.start();
            } else {
                LocalMusicPagerActivity.isRunning = true;
            }
        }
    }
}
