// Stand-in for com.bumptech.glide.RequestManager (Glide image loader): load(model) starts a request
// for a resource id, a file path or File, or an http(s) URL.
package com.bumptech.glide;

import android.graphics.drawable.Drawable;

public final class RequestManager {

    public RequestBuilder<Drawable> load(Object model) {
        return new RequestBuilder<>(model);
    }
}
