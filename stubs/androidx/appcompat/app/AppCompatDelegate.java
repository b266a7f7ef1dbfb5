// Stand-in for androidx.appcompat.app.AppCompatDelegate, what AppCompatActivity.c() returns:
// a() = getSupportActionBar.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatDelegate {
    private final Activity activity;

    AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    public ActionBar a() {
        return new ActionBar(activity.getActionBar());
    }
}
