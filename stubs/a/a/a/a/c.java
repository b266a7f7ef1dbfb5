// Stand-in for a.a.a.a.c (Fabric, obfuscated name): a(context, kits) starts the kits it is given;
// they do nothing here, so no report is ever sent.
package a.a.a.a;

import android.content.Context;

public final class c {

    public static void a(Context context, Object... kits) {
    }
}
