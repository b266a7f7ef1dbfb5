/*
 * Static companion with two operations on the shared LocaleChanger delegate. wrap configures a
 * screen's base context with the current locale. setLocale resolves a locale, saves it, then
 * applies it across the app, in that order.
 */
package com.locale.helper;

import android.content.Context;

import com.franmontiel.localechanger.LocaleChanger;
import com.franmontiel.localechanger.LocaleChangerDelegate;
import com.franmontiel.localechanger.LocalePersistor;
import com.franmontiel.localechanger.UnsupportedLocaleException;

import java.util.Locale;

/**
 * Applies the locale chosen in LanguageActivity through the locale changer that MyApplication
 * sets up, so every screen shows it and it survives a restart.
 */
public final class LocaleContextWrapper {
    public static final Companion Companion = new Companion();

    public static final class Companion {

        public final Context wrap(Context base) {
            return LocaleChanger.delegate.configureBaseContext(base);
        }

        /**
         * Stores the locale and applies it to the application.
         */
        public final void setLocale(Locale locale) {
            LocaleChangerDelegate delegate = LocaleChanger.delegate;
            try {
                // The resolver picks a supported match for the request. That result, not the
                // requested locale, becomes current and is applied below.
                delegate.currentLocale = delegate.resolver.resolve(locale);
            } catch (UnsupportedLocaleException unsupported) {
                // An unsupported locale surfaces as IllegalArgumentException before anything is
                // saved or changed.
                throw new IllegalArgumentException(unsupported);
            }
            // The requested locale is what gets saved, not the resolved one.
            LocalePersistor.save(locale);
            delegate.appLocaleChanger.change(delegate.currentLocale);
        }
    }
}
