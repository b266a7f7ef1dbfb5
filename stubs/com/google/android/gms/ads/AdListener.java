// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads): a() = loaded, b() = closed,
// onAdFailedToLoad(int) and a(int) = failed. No ad loads, so none is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void a(int errorCode) {
    }
}
