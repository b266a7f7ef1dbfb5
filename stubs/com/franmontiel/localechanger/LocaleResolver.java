// Stands in for LocaleChanger's LocaleResolver: the supported and system locales, the matching
// algorithm and the preference.
package com.franmontiel.localechanger;

import com.franmontiel.localechanger.matcher.LanguageMatchingAlgorithm;

import java.util.List;
import java.util.Locale;

public final class LocaleResolver {
    public List<Locale> supportedLocales;
    public List<Locale> systemLocales;
    public LanguageMatchingAlgorithm matchingAlgorithm;
    public LocalePreference preference;

    public LocaleResolver(List<Locale> supported, List<Locale> system, LanguageMatchingAlgorithm algorithm, LocalePreference preference) {
        this.supportedLocales = supported;
        this.systemLocales = system;
        this.matchingAlgorithm = algorithm;
        this.preference = preference;
    }

    /** The locale to use for a chosen one; throws UnsupportedLocaleException when it is not supported. */
    public Locale resolve(Locale locale) throws UnsupportedLocaleException {
        if (!supportedLocales.contains(locale)) {
            throw new UnsupportedLocaleException(locale);
        }
        return locale;
    }
}
