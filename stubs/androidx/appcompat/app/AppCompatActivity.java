// Stand-in for androidx.appcompat.app.AppCompatActivity (also named androidx.appcompat.app.c in the app):
// a platform Activity whose toolbar is the platform action bar (the screens use NoActionBar themes).
// a(Toolbar) = setSupportActionBar, c() = the delegate whose a() gives the action bar,
// f() = getSupportFragmentManager.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public void a(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public AppCompatDelegate c() {
        return new AppCompatDelegate(this);
    }

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    public FragmentManager f() {
        return getSupportFragmentManager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragmentManager.destroy();
    }
}
