// Stands in for LocaleChanger's MatchingLocales: a supported locale and the system locale it matches.
package com.franmontiel.localechanger.matcher;

import com.franmontiel.localechanger.LocalePreference;

import java.util.Locale;

public final class MatchingLocales {
    private Locale supportedLocale;
    private Locale systemLocale;

    public MatchingLocales(Locale supported, Locale system) {
        this.supportedLocale = supported;
        this.systemLocale = system;
    }

    public Locale getSupportedLocale() {
        return supportedLocale;
    }

    /** The locale to apply under the given preference. */
    public Locale getPreferredLocale(LocalePreference preference) {
        return preference == LocalePreference.PreferSystemLocale ? systemLocale : supportedLocale;
    }
}
