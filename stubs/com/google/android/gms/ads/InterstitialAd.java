// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads): no ad ever loads, so
// a.a() (isLoaded) is always false and a.c() (show) does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public final State a = new State();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public static final class State {

        /** isLoaded */
        public boolean a() {
            return false;
        }

        /** show */
        public void c() {
        }
    }
}
