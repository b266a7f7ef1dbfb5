// Stands in for the locale-changer library's static holder: the one delegate the app sets in
// MyApplication.onCreate and every screen reads in attachBaseContext.
package com.b.a;

public final class c {
    public static d a;
}
