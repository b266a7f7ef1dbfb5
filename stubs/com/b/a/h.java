// Stands in for the locale-changer library's "unsupported locale" exception.
package com.b.a;

import java.util.Locale;

public final class h extends Exception {
    public h(Locale locale) {
        super(locale + " is not a supported locale");
    }
}
