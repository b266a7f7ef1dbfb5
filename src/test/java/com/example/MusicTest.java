package com.example;

import android.app.Application;
import android.view.View;

import com.example.activity.OnlineSongActivity;
import com.example.songlist.OnlineSongFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void online() throws Exception {
        Application app = Host.setUp();
        OnlineSongActivity activity = Robolectric.buildActivity(OnlineSongActivity.class).setup().get();
        Host.waitFor(() -> activity.tabLayout.getTabCount() == 2);
        System.out.println("TEXTS " + Host.texts(activity.getWindow().getDecorView()));
        OnlineSongFragment page = (OnlineSongFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + com.mbit.introbit.intromaker.R.id.viewpager + ":0");
        System.out.println("PAGE " + page.songs.size() + " " + page.recyclerView.getChildCount());
    }
}
