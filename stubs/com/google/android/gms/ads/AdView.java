// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads banner): an empty view; no ad
// is ever requested or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * There is no check here; the real loadAd throws IllegalStateException when the ad size or ad
     * unit ID was not set first.
     */
    public void loadAd(AdRequest request) {
    }
}
