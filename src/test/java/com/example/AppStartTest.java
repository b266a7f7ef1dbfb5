package com.example;

import com.example.activity.MainActivity;
import com.example.activity.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void launcherOpensHomeWithTheServedCategories() throws Exception {
        Host.setUp();
        UnityPlayerActivity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        MainActivity home = Host.next(host);
        assertTrue(Host.waitFor(() -> Host.texts(home.getWindow().getDecorView()).contains("Party")));
        List<String> texts = Host.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(List.of("What's New", "Birthday", "Love", "Travel", "Party")));
    }
}
