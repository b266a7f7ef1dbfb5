package com.example;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.activity.MainActivity;
import com.example.activity.MyApplication;
import com.example.activity.SeeAllActivity;
import com.example.activity.UnityPlayerActivity;
import com.example.model.ThemeItem;
import com.example.songlist.VideoRepository;
import com.example.utils.DownloadConfig;
import com.mbit.introbit.intromaker.R;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void seeAllDownloadsThenLaunches() throws Exception {
        Host.setUp();
        UnityPlayerActivity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        MainActivity home = Host.next(host);
        assertTrue(Host.waitFor(() -> Host.texts(home.getWindow().getDecorView()).contains("Party")));
        SeeAllActivity seeAll = Robolectric.buildActivity(SeeAllActivity.class,
                new Intent(home, SeeAllActivity.class).putExtra("CatName", "Birthday")).setup().get();
        assertTrue(Host.waitFor(() -> seeAll.f().a("android:switcher:" + R.id.viewPager + ":1") != null));
        VideoRepository page = (VideoRepository) seeAll.f().a("android:switcher:" + R.id.viewPager + ":1");
        System.out.println("items " + page.items.size() + " k " + page.layoutManager.k() + " l " + page.layoutManager.l());
        ThemeItem item = page.items.get(0);
        System.out.println(item.themeName + " " + item.soundPath + " " + item.bundlePath + " " + item.isDownloaded);
        new File(item.soundPath).delete();
        new File(item.bundlePath).delete();
        View row = page.layoutManager.a(0);
        row.findViewById(R.id.ivThumbDownload).performClick();
        System.out.println("flag " + MyApplication.isFlagY);
        for (int i = 0; i < 40 && !item.isDownloaded; i++) {
            Host.waitFor(() -> false ? true : item.isDownloaded || item.progress > 0);
            System.out.println("progress " + item.progress + " downloading " + item.isDownloading + " counter " + ((TextView) page.layoutManager.a(0).findViewById(R.id.tvCounter)).getText());
            if (item.progress > 0) break;
        }
        assertTrue(Host.waitFor(() -> item.isDownloaded));
        System.out.println("sound " + new File(item.soundPath).exists() + " bundle " + new File(item.bundlePath).exists() + " flag " + MyApplication.isFlagY);
        page.layoutManager.a(0).performClick();
        for (String[] m : UnityPlayer.messages) System.out.println(Arrays.toString(m));
        System.out.println("finishing " + seeAll.isFinishing() + " toast " + ShadowToast.getTextOfLatestToast());
    }
}
