/*
 * Walks from home to the My videos screen with real one-second videos written to the app's storage
 * folder. It checks the order of the rows, playing a video, sharing it through a content URI,
 * deleting it after a confirmation, and the empty view. The rows helper joins each row's texts
 * with spaces, so a video row reads as its file name and an ad slot reads as an empty string.
 */
package com.example;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.activity.MainActivity;
import com.example.activity.MyCreationActivity;
import com.example.activity.MyCreationPlayer;
import com.example.utils.FileUtils;
import com.mbit.introbit.intromaker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My videos: the list of the app's videos, playing, sharing and deleting one. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {
    private Application app;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
        folder = Host.storage();
    }

    @After
    public void tearDown() {
        Host.tearDown();
    }

    /** Short real videos in the app folder, made in this order (the last is the newest). */
    private void videos(String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            // Modified times start from one fixed instant and step by a minute per name, so each
            // later name is newer; the list's order follows these times.
            HostMedia.video(new File(folder, names[i]), 1).setLastModified(1_600_000_000_000L + i * 60_000L);
        }
    }

    /** Home, then My videos, as the user goes. */
    private MyCreationActivity myVideos() throws Exception {
        MainActivity home = Host.home();
        home.findViewById(R.id.tvMyVideos).performClick();
        // Host.next gives the screen that home started on the tap.
        return Host.next(home);
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" ", Host.texts(list.getChildAt(i))));
        }
        return rows;
    }

    @Test
    public void listsTheVideosNewestFirstWithAdSlotsAndPlaysTheTappedOne() throws Exception {
        videos("a.mp4", "b.mp4", "c.mp4", "d.mp4", "e.mp4");
        MyCreationActivity screen = myVideos();
        RecyclerView list = screen.findViewById(R.id.rvAlubmPhotos);
        // The list is newest first, with an empty ad slot after the fourth video, so the fifth
        // video sits at child 5.
        assertEquals(List.of("e.mp4", "d.mp4", "c.mp4", "b.mp4", "", "a.mp4"), rows(list));
        assertEquals(View.GONE, screen.noVideoLayout.getVisibility());

        // The row after the ad slot is the fifth video.
        list.getChildAt(5).findViewById(R.id.videoplayer_vl).performClick();
        MyCreationPlayer player = Host.next(screen);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_player));
        assertEquals(new File(folder, "a.mp4").getPath(), video.getVideoPath());
        // The player receives the file's path and starts in the start state.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void shareSendsAContentUriAndAMissingAppGetsTheInstallToast() throws Exception {
        videos("a.mp4");
        MyCreationActivity screen = myVideos();
        View row = ((RecyclerView) screen.findViewById(R.id.rvAlubmPhotos)).getChildAt(0);
        row.findViewById(R.id.ivShare).performClick();
        // Share goes through a chooser that wraps a send intent; its stream is a content URI built
        // from the file's path under the app's provider.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mbit.introbit.intromaker/external_files/IntroBit/a.mp4", uri.toString());
        // Querying that URI shows the provider serves the file's display name and its byte size.
        try (Cursor shared = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            assertEquals("a.mp4", shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(folder, "a.mp4").length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }

        // This share button targets one app; with that app not installed, it only shows a toast
        // and starts nothing.
        row.findViewById(R.id.iv_share_wsp_vi).performClick();
        assertEquals("Please install Whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void deleteAsksThenRemovesFileAndRowAndTheLastLeavesTheEmptyView() throws Exception {
        videos("a.mp4", "b.mp4");
        MyCreationActivity screen = myVideos();
        RecyclerView list = screen.findViewById(R.id.rvAlubmPhotos);
        // The first row is b.mp4, the newer video; its file must still exist until the positive
        // button is pressed.
        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(Host.texts(ask.getWindow().getDecorView()).contains("Do you want to delete b.mp4 ?"));
        assertTrue(new File(folder, "b.mp4").exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test polls until only a.mp4 remains, then checks that b.mp4's file is gone.
        assertTrue(Host.waitFor(() -> rows(list).equals(List.of("a.mp4"))));
        assertFalse(new File(folder, "b.mp4").exists());

        list.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the last video shows the empty layout and hides the list.
        assertTrue(Host.waitFor(() -> screen.noVideoLayout.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(new File(folder, "a.mp4").exists());
    }

    @Test
    public void aVideoTheMediaIndexLacksIsStillDeleted() throws Exception {
        // The file sits in the app's private files folder; deleteRecursively must still remove it
        // and return true.
        File video = new File(app.getFilesDir(), "a.mp4");
        java.nio.file.Files.write(video.toPath(), new byte[]{1});
        assertTrue(FileUtils.deleteRecursively(app, video));
        assertFalse(video.exists());
    }

    @Test
    public void withOnlyAGameCaptureTheEmptyViewsCreateNowOpensHome() throws Exception {
        // A name starting with game_capturing_ is not listed, so the screen counts as having no
        // videos.
        videos("game_capturing_1.mp4");
        MyCreationActivity screen = myVideos();
        assertEquals(View.VISIBLE, screen.noVideoLayout.getVisibility());
        screen.findViewById(R.id.iv_create_now).performClick();
        // Create now opens home and finishes the My videos screen.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
