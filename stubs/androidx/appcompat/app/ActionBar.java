// Stand-in for androidx.appcompat.app.ActionBar over the platform action bar (the toolbar set by
// setSupportActionBar): a(boolean) = setDisplayHomeAsUpEnabled, a() = setHomeButtonEnabled(true),
// b() = setDisplayShowTitleEnabled(false): the screens show their own title view in the toolbar.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void a(boolean showHomeAsUp) {
        bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void a() {
        bar.setHomeButtonEnabled(true);
    }

    public void b() {
        bar.setDisplayShowTitleEnabled(false);
    }
}
