// Stands in for LocaleChanger's LocaleChangerDelegate: its resolver, app locale changer and current locale.
package com.franmontiel.localechanger;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public final class LocaleChangerDelegate {
    public LocaleResolver resolver;
    public AppLocaleChanger appLocaleChanger;
    public Locale currentLocale;

    /**
     * The persistor is not kept, so this delegate never saves or loads a locale, while the
     * library's delegate stores the chosen locale through it.
     */
    public LocaleChangerDelegate(LocalePersistor persistor, LocaleResolver resolver, AppLocaleChanger changer) {
        this.resolver = resolver;
        this.appLocaleChanger = changer;
    }

    /** A context whose resources use the current locale. */
    public Context configureBaseContext(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(currentLocale);
        return context.createConfigurationContext(configuration);
    }
}
