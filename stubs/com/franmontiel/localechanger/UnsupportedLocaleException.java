// Stands in for LocaleChanger's UnsupportedLocaleException.
package com.franmontiel.localechanger;

import java.util.Locale;

public final class UnsupportedLocaleException extends Exception {
    public UnsupportedLocaleException(Locale locale) {
        super(locale + " is not a supported locale");
    }
}
