// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads): onAdLoaded, onAdClosed and
// onAdFailedToLoad(int). No ad loads, so none is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
