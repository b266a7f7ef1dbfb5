// Stand-in for com.google.android.gms.ads.AdLoader and its Builder (Google Mobile Ads native ads):
// loadAd does nothing, so no native ad is ever handed to the listener.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {

    public void loadAd(AdRequest request) {
    }

    public static final class Builder {

        public Builder(Context context, String adUnitId) {
        }

        /**
         * The listener is dropped here; the real builder keeps it and calls it with each native ad
         * that loads.
         */
        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader();
        }
    }
}
