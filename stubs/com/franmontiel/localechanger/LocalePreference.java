// Stands in for LocaleChanger's LocalePreference.
package com.franmontiel.localechanger;

public enum LocalePreference {
    PreferSupportedLocale,
    PreferSystemLocale
}
