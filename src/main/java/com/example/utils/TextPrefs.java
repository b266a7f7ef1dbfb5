/*
 * Process-wide single instance over the SharedPreferences file mbit_text_pref, storing string
 * values.
 */
package com.example.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class TextPrefs {

    static TextPrefs instance;
    public SharedPreferences preferences;

    private TextPrefs(Context context, String Prefs_Name) {

        // Mode 0 is Context.MODE_PRIVATE.
        preferences = context.getSharedPreferences(Prefs_Name, 0);
    }

    public static TextPrefs getInstance(Context context) {

        // Later calls return the first instance and ignore their context argument.
        if (instance == null) {
            instance = new TextPrefs(context, "mbit_text_pref");
        }
        return instance;
    }

    public final int putString(String key, String value) {

        SharedPreferences.Editor edit = this.preferences.edit();
        edit.putString(key, value);
        // commit writes synchronously, blocking the caller until the write finishes. Its boolean
        // result is discarded, and this method always returns 0.
        edit.commit();
        return 0;
    }


    public final String getString(String key, String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }
}
