// Stand-in for com.bumptech.glide.request.RequestOptions (Glide image loader): placeholder, a
// resource id or a drawable.
package com.bumptech.glide.request;

import android.graphics.drawable.Drawable;

public final class RequestOptions {
    public int placeholderId;
    public Drawable placeholder;

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions placeholder(Drawable drawable) {
        placeholder = drawable;
        return this;
    }
}
