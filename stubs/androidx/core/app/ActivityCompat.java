// Stand-in for androidx.core.app.ActivityCompat: a(activity, permissions) asks for them under request
// code 123, the code MainActivity.onRequestPermissionsResult handles.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {
    public static void a(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 123);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
