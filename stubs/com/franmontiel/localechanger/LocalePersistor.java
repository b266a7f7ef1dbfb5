// Stands in for LocaleChanger's LocalePersistor: the chosen locale kept in SharedPreferences.
package com.franmontiel.localechanger;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public final class LocalePersistor {
    private static SharedPreferences preferences;

    public LocalePersistor(Context context) {
        preferences = context.getSharedPreferences("locale_changer", Context.MODE_PRIVATE);
    }

    /** The stored locale, or null when none was stored. */
    public static Locale load() {
        String tag = preferences.getString("locale", null);
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    public static void save(Locale locale) {
        preferences.edit().putString("locale", locale.toLanguageTag()).apply();
    }
}
