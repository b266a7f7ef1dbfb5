/*
 * Plays one saved video with standard controls. onCreate reads an index from the launching intent,
 * rebuilds the same ordered list of video paths from the media store, and hands the chosen path to
 * the VideoView. An index past the end of the list closes the screen instead of playing.
 */
package com.example.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.utils.FileUtils;
import com.franmontiel.localechanger.LocaleChanger;
import com.mbit.introbit.intromaker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Plays one of the app's videos. The "video_info" bundle gives video_index, counted over the
 * videos MyCreationActivity lists (newest first, placeholders left out); 0 is the newest.
 */
public class MyCreationPlayer extends AppCompatActivity {
    VideoView videoView;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleChanger.delegate.configureBaseContext(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation_player);
        // The intent must carry the "video_info" bundle. A missing "video_index" key inside it
        // reads as 0, the newest video.
        int index = getIntent().getBundleExtra("video_info").getInt("video_index");
        ArrayList<String> videos = loadVideos();
        // With 5 videos the valid indexes are 0 to 4. Index 5 finishes the screen before any view
        // is touched.
        if (index >= videos.size()) {
            finish();
            return;
        }
        videoView = findViewById(R.id.video_player);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videos.get(index));
        videoView.start();
    }

    /**
     * The same rows MyCreationActivity keeps, in the same order.
     */
    private ArrayList<String> loadVideos() {
        ArrayList<String> videos = new ArrayList<>();
        // Keeps rows whose file path contains the app folder's path, newest first. The % on both
        // sides lets the folder path match anywhere in the stored path.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "title"}, "_data like ?",
                new String[]{"%" + FileUtils.appDir.getAbsolutePath() + "%"}, "datetaken DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String title = cursor.getString(1);
                // These three tests must match MyCreationActivity's, or the same index would name
                // a different video: the file still exists, the title lacks the "game_capturing"
                // prefix, and the path is outside "VideoCommunityDir".
                if (new File(path).exists() && !title.startsWith("game_capturing") && !path.contains("VideoCommunityDir")) {
                    videos.add(path);
                }
            }
            cursor.close();
        }
        return videos;
    }
}
