// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads start-up): initialize(context,
// appId) initialises nothing; no ad is ever loaded.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
