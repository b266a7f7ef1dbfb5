/*
 * Robolectric test that starts the app through Host and takes the MainActivity it returns. It
 * prints the texts Host collects from that window and renders the window into a PNG. Host.tearDown
 * runs after the test whatever its result.
 */
package com.example;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): the host's part, then the launcher as Android starts it; prints the home
 * screen's visible texts and writes its screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @After
    public void tearDown() {
        Host.tearDown();
    }

    @Test
    public void start() throws Exception {
        Host.setUp();
        MainActivity home = Host.home();
        View screen = home.getWindow().getDecorView();
        System.out.println("Home screen: " + Host.texts(screen));
        // Native graphics mode lets the view really draw into the bitmap. createBitmap needs the
        // window's laid-out width and height to be above zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // The target folder must already exist. try-with-resources closes the stream even if
        // compress throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
