/*
 * Forwards to the startup AppInitializer.init, whose body is empty, so calling this has no effect.
 */
package com.example.utils.init;

import android.app.Activity;

/**
 * Per-screen hook run before super.onCreate.
 */
public final class AppInitializer {

    public static void initialize(Activity activity) {
        com.example.utils.startup.AppInitializer.init(activity);
    }
}
