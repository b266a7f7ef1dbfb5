// Stands in for the LocaleChanger library's static holder: the one delegate the app sets in
// MyApplication.onCreate and every screen reads in attachBaseContext.
package com.franmontiel.localechanger;

public final class LocaleChanger {
    public static LocaleChangerDelegate delegate;
}
