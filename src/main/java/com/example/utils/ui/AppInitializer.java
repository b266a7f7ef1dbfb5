/*
 * Another name for the font helper. applyStyle passes straight to the font package's applyFont, so
 * both set the same typeface.
 */
package com.example.utils.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * Sets the app's regular font on a text view.
 */
public final class AppInitializer {

    public static void applyStyle(Context context, TextView textView) {
        com.example.utils.font.AppInitializer.applyFont(context, textView);
    }
}
