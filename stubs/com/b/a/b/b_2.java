// Stands in for the locale-changer library's LocaleList helper.
package com.b.a.b;

import android.os.LocaleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class b_2 {

    public static List<Locale> a(LocaleList localeList) {
        List<Locale> locales = new ArrayList<>();
        for (int i = 0; i < localeList.size(); i++) {
            locales.add(localeList.get(i));
        }
        return locales;
    }
}
