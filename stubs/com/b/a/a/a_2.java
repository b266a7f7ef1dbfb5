// Stands in for the locale-changer library's matching algorithm: the first system locale that a
// supported locale matches, by language and country first, then by language alone.
package com.b.a.a;

import java.util.List;
import java.util.Locale;

public final class a_2 {

    /** The match, or null when no system locale shares a language with a supported one. */
    public c a(List<Locale> supported, List<Locale> system) {
        for (Locale systemLocale : system) {
            for (Locale locale : supported) {
                if (locale.getLanguage().equals(systemLocale.getLanguage()) && locale.getCountry().equals(systemLocale.getCountry())) {
                    return new c(locale, systemLocale);
                }
            }
            for (Locale locale : supported) {
                if (locale.getLanguage().equals(systemLocale.getLanguage())) {
                    return new c(locale, systemLocale);
                }
            }
        }
        return null;
    }
}
