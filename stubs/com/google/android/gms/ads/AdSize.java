// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads): the adaptive banner size for a
// width in dp; a(Context) is its height in pixels, a standard 50dp banner.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    public static AdSize a(Context context, int widthDp) {
        return new AdSize();
    }

    public int a(Context context) {
        return Math.round(50 * context.getResources().getDisplayMetrics().density);
    }
}
