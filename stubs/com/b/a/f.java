// Stands in for the locale-changer library's matching preference.
package com.b.a;

public enum f {
    PreferSupportedLocale,
    PreferSystemLocale
}
