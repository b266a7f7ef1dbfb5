// Stands in for the locale-changer library's match: supported locale a, system locale b.
package com.b.a.a;

import com.b.a.f;

import java.util.Locale;

public final class c {
    public Locale a;
    public Locale b;

    public c(Locale supported, Locale system) {
        this.a = supported;
        this.b = system;
    }

    /** The locale to apply under the given preference. */
    public Locale a(f preference) {
        return preference == f.PreferSystemLocale ? b : a;
    }
}
