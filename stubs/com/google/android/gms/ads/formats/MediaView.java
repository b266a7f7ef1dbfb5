// Stand-in for com.google.android.gms.ads.formats.MediaView (Google Mobile Ads native ad media):
// an empty view in the ad layout.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
