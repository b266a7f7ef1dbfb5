// Stand-in for com.bumptech.glide.Glide (Glide image loader): with(...) gives the RequestManager for
// a context or a fragment.
package com.bumptech.glide;

import android.content.Context;

import androidx.fragment.app.Fragment;

public final class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager();
    }

    /**
     * The manager is not tied to the fragment's lifecycle here, as Glide's is.
     */
    public static RequestManager with(Fragment fragment) {
        return new RequestManager();
    }
}
