// Stand-in for com.google.android.gms.ads.formats.NativeAdOptions and its Builder (Google Mobile
// Ads native ads).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public final class NativeAdOptions {

    public static final class Builder {

        /**
         * The video options are dropped; the built object carries none.
         */
        public Builder setVideoOptions(VideoOptions videoOptions) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
