// Stand-in for com.google.android.gms.internal.ads.dqd (Google Mobile Ads start-up, obfuscated
// name): a().a(context, appId) initialises nothing; no ad is ever loaded.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class dqd {
    private static final dqd instance = new dqd();

    public static dqd a() {
        return instance;
    }

    public void a(Context context, String appId) {
    }
}
