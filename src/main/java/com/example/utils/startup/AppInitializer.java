/*
 * No-op hook. init has an empty body and apply only calls init, so either can be called from
 * anywhere.
 */
package com.example.utils.startup;

import android.app.Activity;

/**
 * Per-screen hook run before super.onCreate. The screens need nothing set up here.
 */
public final class AppInitializer {

    public static void init(Activity activity) {
    }

    public static void apply(Activity activity) {
        init(activity);
    }
}
