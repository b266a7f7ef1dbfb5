// Stand-in for com.google.android.gms.ads.AdRequest and its Builder (Google Mobile Ads): carries
// nothing; no request is ever sent.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        /**
         * The device ID is dropped here; the real builder marks that device to receive test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
