/*
 * Static forwarder to the helper package's companion wrap, so screens get the same
 * locale-configured context under another import.
 */
package com.locale.context.wrapper;

import android.content.Context;

/**
 * The same wrapper as com.locale.helper.LocaleContextWrapper, under the name some screens import.
 */
public final class LocaleContextWrapper {

    public static Context wrap(Context base) {
        return com.locale.helper.LocaleContextWrapper.Companion.wrap(base);
    }
}
