package com.example.player;

import android.media.MediaPlayer;

import com.example.activity.LocalMusicPagerActivity;

public final class MusicPlayer$1 implements MediaPlayer.OnPreparedListener {
    final MusicPlayer musicPlayer;

    public MusicPlayer$1(MusicPlayer musicPlayer) {
        this.musicPlayer = musicPlayer;
    }

    /**
     * Starts playback only when the flag is already set; otherwise it sets the flag, so the next
     * prepare starts.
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
