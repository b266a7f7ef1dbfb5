// Stand-in for io.fabric.sdk.android.Fabric: with(context, kits) starts the kits it is given; they
// do nothing here, so no report is ever sent.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
