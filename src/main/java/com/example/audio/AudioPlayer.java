/*
 * Keeps one shared MediaPlayer in a static field and either starts a path playing or pauses it,
 * recording the playing index and path in static fields. A play call releases any previous player
 * before building and preparing a new one, so at most one player is kept in the field.
 * checkConnectivity reports whether the connectivity service sees an active network and shows a
 * short toast when it does not.
 */
package com.example.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.widget.Toast;

import com.example.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;

public final class AudioPlayer {
    public static final AudioPlayer instance = new AudioPlayer();
    /**
     * Replaced on every play call of playOrPause. A pause call only pauses it and never releases
     * it.
     */
    public static MediaPlayer mediaPlayer;
    public static int lastIndex = 0;
    /**
     * Set to the given index when playback starts and reset to -1 by a pause call. currentPath
     * changes in step with it.
     */
    public static int currentIndex = -1;
    public static String currentPath = "";
    public static int pendingIndex = -1;
    public static int previousIndex = -1;
    public static ArrayList<String> playlist = new ArrayList<>();
    String spaceEncoding = "%20";
    String fileExtension = ".mp3";
    Handler mainHandler = new Handler();
    String pendingUrl = "";

    /**
     * Stop errors, such as stopping from a state that disallows it, are logged and swallowed; the
     * player is released either way.
     */
    private static void releasePlayer(MediaPlayer player) {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
                Logger.logDebug("ERR", "stopPlaying() = " + ex.getMessage());
            } finally {
                player.release();
            }
        }
    }

    /**
     * Returns true only when an active network is reported. Otherwise it shows the toast and
     * returns false. Any exception thrown on the way, including one from hasActiveNetwork, is
     * printed and also gives false.
     */
    public static boolean checkConnectivity(Context context) {
        try {
            if (hasActiveNetwork(context)) {
                return true;
            }
            Toast.makeText(context, "Data/Wifi Not Available", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when the connectivity service reports active network info. An exception from
     * the final call is not caught here and reaches the caller.
     */
    private static boolean hasActiveNetwork(Context context) {
        ConnectivityManager systemService;
        try {
            systemService = (ConnectivityManager) context.getSystemService("connectivity");
        } catch (Exception ex) {
            ex.printStackTrace();
            systemService = null;
        }
        return systemService.getActiveNetworkInfo() != null;
    }

    /**
     * With shouldPlay true, a null path returns at once and leaves all state as it was. With
     * shouldPlay false, index and path are cleared and the current player is paused. An
     * IllegalStateException from pause, such as on a player that was never prepared, is printed
     * and swallowed.
     */
    public final void playOrPause(String path, boolean shouldPlay, int index) {
        if (shouldPlay) {
            Logger.logError("rePlayAudio", path);
            if (path == null) {
                return;
            }
            AudioPlayer.currentIndex = index;
            AudioPlayer.currentPath = path;
            // The old player is stopped and released before the field is overwritten, so its
            // native resources are not lost.
            releasePlayer(mediaPlayer);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public final void onPrepared(MediaPlayer player) {
                        player.start();
                    }
                });
                // prepareAsync returns at once, and playback begins later in onPrepared, so this
                // method returns before any audio starts. If setDataSource throws IOException, the
                // new player stays in the field unprepared.
                mediaPlayer.prepareAsync();
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
        }
        AudioPlayer.currentIndex = -1;
        AudioPlayer.currentPath = "";
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }
}
