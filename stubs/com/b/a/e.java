// Stands in for the locale-changer library's persistor: the chosen locale kept in SharedPreferences.
package com.b.a;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public final class e {
    private static SharedPreferences preferences;

    public e(Context context) {
        preferences = context.getSharedPreferences("locale_changer", Context.MODE_PRIVATE);
    }

    /** The stored locale, or null when none was stored. */
    public static Locale a() {
        String tag = preferences.getString("locale", null);
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    public static void a(Locale locale) {
        preferences.edit().putString("locale", locale.toLanguageTag()).apply();
    }
}
