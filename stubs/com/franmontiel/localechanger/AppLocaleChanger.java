// Stands in for LocaleChanger's AppLocaleChanger: applies a locale to the process default and the
// application's resources.
package com.franmontiel.localechanger;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class AppLocaleChanger {
    private final Context context;

    public AppLocaleChanger(Context context) {
        this.context = context;
    }

    public void change(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
