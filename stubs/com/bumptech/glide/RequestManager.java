// Stand-in for com.bumptech.glide.RequestManager (Glide image loader; also named
// com.bumptech.glide.j in the app): load(model) starts a request for a resource id, a file path or
// File, a content URI or an http(s) URL.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class RequestManager {
    final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder<Drawable> load(Object model) {
        return new RequestBuilder<>(context, model);
    }
}
