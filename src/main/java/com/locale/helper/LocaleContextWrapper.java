package com.locale.helper;

import android.content.Context;

import com.b.a.d;
import com.b.a.h;

import java.util.Locale;

/**
 * Applies the locale chosen in LanguageActivity through the locale changer that MyApplication
 * sets up, so every screen shows it and it survives a restart.
 */
public final class LocaleContextWrapper {
    public static final Companion Companion = new Companion();

    public static final class Companion {

        public final Context wrap(Context base) {
            return com.b.a.c.a.a(base);
        }

        /**
         * Stores the locale and applies it to the application.
         */
        public final void setLocale(Locale locale) {
            d localeChanger = com.b.a.c.a;
            try {
                localeChanger.c = localeChanger.a.a(locale);
            } catch (h unsupported) {
                throw new IllegalArgumentException(unsupported);
            }
            com.b.a.e.a(locale);
            localeChanger.b.a(localeChanger.c);
        }
    }
}
