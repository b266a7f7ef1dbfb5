/*
 * Loads the regular font from assets and sets it on the given view. A new Typeface is created on
 * every call.
 */
package com.example.utils.font;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Sets the app's regular font on a text view.
 */
public final class AppInitializer {

    public static void applyFont(Context context, TextView textView) {
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/MuseoSans_Reg.otf"));
    }
}
