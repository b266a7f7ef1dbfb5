package com.example.activity;

import com.example.model.parcel.LocalSong;
import com.example.player.MusicPlayer;
import com.example.player.MusicPlayer$1;
import com.example.utils.Logger;
import com.example.view.PlayMusicControllerView;

/**
 * Loads the song into the player and starts it. It then resets the controller so the selection
 * begins at the view's centre. A song that fails to load is not started.
 */
public final class LocalMusicPagerActivity$6 implements Runnable {
    final LocalMusicPagerActivity activity;
    final LocalSong song;

    public LocalMusicPagerActivity$6(LocalMusicPagerActivity activity, LocalSong song) {
        super();
        this.activity = activity;
        this.song = song;
    }

    @Override
    public final void run() {
        this.activity.player.path = this.song.path;
        MusicPlayer player = this.activity.player;
        player.mediaPlayer.reset();
        try {
            player.mediaPlayer.setDataSource(player.path);
            player.mediaPlayer.prepare();
            player.mediaPlayer.setOnPreparedListener(new MusicPlayer$1(player));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        boolean running = LocalMusicPagerActivity.isRunning;
        this.activity.resumePlayback();

        PlayMusicControllerView view = this.activity.musicController;
        long duration = this.song.duration;
        view.duration = duration;
        Logger.logInfo("TAG", "j : " + duration + "j2 : 30000");
        view.isDragging = false;
        view.startX = view.viewWidth / 2.0F;
        view.progressX = view.startX;
        // The selection covers at most the first 30 seconds of the track
        if (30000L >= view.duration) {
            view.selectionWidth = view.trackWidth;
        } else {
            // For a 120000 ms track, the ratio is 0.25, so the selection spans a quarter of the
            // track width.
            float ratio = duration != 0L ? 30000.0F / duration : 0.0F;
            view.selectionWidth = view.trackWidth * ratio;
        }
        view.endX = view.startX + view.selectionWidth;
        if (view.listener != null) {
            view.listener.onPlayTimeChanged(0L);
            // Converts the selection back to ms, rounded. Since startX is the centre here, 0.25 of a
            // 120000 ms track reports 30000.
            view.listener.onDurationChanged(view.toMillis(view.endX));
        }
        view.refresh();
        this.activity.musicController.refresh();
    }
}
