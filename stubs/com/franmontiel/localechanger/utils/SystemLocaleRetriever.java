// Stands in for LocaleChanger's SystemLocaleRetriever: the system LocaleList as a list.
package com.franmontiel.localechanger.utils;

import android.os.LocaleList;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SystemLocaleRetriever {

    public static List<Locale> mapToListOfLocales(LocaleList localeList) {
        List<Locale> locales = new ArrayList<>();
        for (int i = 0; i < localeList.size(); i++) {
            locales.add(localeList.get(i));
        }
        return locales;
    }
}
