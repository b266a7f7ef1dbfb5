// Stand-in for com.bumptech.glide.request.RequestOptions (Glide image loader; also named
// com.bumptech.glide.f.f in the app): a(...) = placeholder, a resource id or a drawable.
package com.bumptech.glide.request;

import android.graphics.drawable.Drawable;

public final class RequestOptions {
    public int placeholderId;
    public Drawable placeholder;

    public RequestOptions a(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions a(Drawable drawable) {
        placeholder = drawable;
        return this;
    }
}
