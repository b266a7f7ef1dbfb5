// Stands in for LocaleChanger's DefaultResolvedLocalePair: the supported locale (stored) and the
// resolved locale (applied).
package com.franmontiel.localechanger;

import java.util.Locale;

public final class DefaultResolvedLocalePair {
    public Locale supportedLocale;
    public Locale resolvedLocale;

    public DefaultResolvedLocalePair(Locale supported, Locale applied) {
        this.supportedLocale = supported;
        this.resolvedLocale = applied;
    }
}
