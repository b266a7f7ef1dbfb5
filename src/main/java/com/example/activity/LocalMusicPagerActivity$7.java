package com.example.activity;

import com.example.utils.Logger;

public final class LocalMusicPagerActivity$7 implements Runnable {
    final LocalMusicPagerActivity activity;

    public LocalMusicPagerActivity$7(LocalMusicPagerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Polls about once a second until onDestroy clears isActive. It runs off the UI thread, so
        // the text update is posted back.
        while(this.activity.isActive) {
            this.activity.musicController.setPlayProgress(this.activity.player.mediaPlayer.getCurrentPosition());
            // Reaching endTime jumps back to seekPosition, which loops the selected range.
            if (this.activity.player.mediaPlayer.getCurrentPosition() >= LocalMusicPagerActivity.endTime) {
                Logger.logInfo("TAG", "start : " + LocalMusicPagerActivity.seekPosition);
                this.activity.player.seekTo(LocalMusicPagerActivity.seekPosition);
            }


            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    activity.playTimeText.setText(activity.timeFormat.format(activity.player.mediaPlayer.getCurrentPosition()) + " - ");
                }
            });

            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}
