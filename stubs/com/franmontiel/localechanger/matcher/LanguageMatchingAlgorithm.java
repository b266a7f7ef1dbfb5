// Stands in for LocaleChanger's LanguageMatchingAlgorithm: the first system locale that a supported
// locale matches, by language and country first, then by language alone.
package com.franmontiel.localechanger.matcher;

import java.util.List;
import java.util.Locale;

public final class LanguageMatchingAlgorithm {

    /** The match, or null when no system locale shares a language with a supported one. */
    public MatchingLocales findDefaultMatch(List<Locale> supported, List<Locale> system) {
        for (Locale systemLocale : system) {
            for (Locale locale : supported) {
                if (locale.getLanguage().equals(systemLocale.getLanguage()) && locale.getCountry().equals(systemLocale.getCountry())) {
                    return new MatchingLocales(locale, systemLocale);
                }
            }
            for (Locale locale : supported) {
                if (locale.getLanguage().equals(systemLocale.getLanguage())) {
                    return new MatchingLocales(locale, systemLocale);
                }
            }
        }
        return null;
    }
}
