// Stands in for the locale-changer library's app changer: applies a locale to the process default
// and the application's resources.
package com.b.a;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public final class a_2 {
    private final Context context;

    public a_2(Context context) {
        this.context = context;
    }

    public void a(Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
