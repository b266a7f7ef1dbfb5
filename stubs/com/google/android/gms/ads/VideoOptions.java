// Stand-in for com.google.android.gms.ads.VideoOptions and its Builder (Google Mobile Ads): default
// video options for native ads.
package com.google.android.gms.ads;

public final class VideoOptions {

    public static final class Builder {

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
