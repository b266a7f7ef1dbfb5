// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads): no ad ever loads, so
// isLoaded() is always false and show() does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    /**
     * There is no check here; the real loadAd throws IllegalStateException when the ad unit ID was
     * not set first.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
