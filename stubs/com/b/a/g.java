// Stands in for the locale-changer library's resolver: supported locales a, system locales b,
// matching algorithm c, preference d.
package com.b.a;

import java.util.List;
import java.util.Locale;

public final class g {
    public List<Locale> a;
    public List<Locale> b;
    public com.b.a.a.a_2 c;
    public f d;

    public g(List<Locale> supported, List<Locale> system, com.b.a.a.a_2 algorithm, f preference) {
        this.a = supported;
        this.b = system;
        this.c = algorithm;
        this.d = preference;
    }

    /** The locale to use for a chosen one; throws h when it is not supported. */
    public Locale a(Locale locale) throws h {
        if (!a.contains(locale)) {
            throw new h(locale);
        }
        return locale;
    }
}
