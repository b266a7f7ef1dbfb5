// Stand-in for com.google.android.gms.ads.VideoController (Google Mobile Ads): a native ad's video;
// with no ad there is no video content.
package com.google.android.gms.ads;

public final class VideoController {

    public boolean hasVideoContent() {
        return false;
    }

    /**
     * The callbacks are dropped here, so onVideoEnd is never called.
     */
    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {

        public void onVideoEnd() {
        }
    }
}
