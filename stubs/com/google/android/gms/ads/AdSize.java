// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads): the anchored adaptive banner
// size for a width in dp; getHeightInPixels is its height in pixels, a standard 50dp banner.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /**
     * Width and context are ignored here; in the real SDK the returned size depends on them, so
     * its height need not be 50dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }

    public int getHeightInPixels(Context context) {
        return Math.round(50 * context.getResources().getDisplayMetrics().density);
    }
}
