// Stands in for the locale-changer library's delegate: resolver a, app changer b, current locale c.
package com.b.a;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class d {
    public g a;
    public a_2 b;
    public Locale c;

    public d(e persistor, g resolver, a_2 changer) {
        this.a = resolver;
        this.b = changer;
    }

    /** A context whose resources use the current locale. */
    public Context a(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(c);
        return context.createConfigurationContext(configuration);
    }
}
