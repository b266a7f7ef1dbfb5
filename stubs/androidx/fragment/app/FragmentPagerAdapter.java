// Stand-in for androidx.fragment.app.FragmentPagerAdapter (also named androidx.e.a.m in the app): gives
// ViewPager one fragment's view per page; the fragment is added under the tag
// "android:switcher:<pager id>:<position>". Subclasses override getItem/getCount/getPageTitle or their
// short forms a(int)/b()/b(int).
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

public class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public Fragment getItem(int position) {
        return a(position);
    }

    public int getCount() {
        return b();
    }

    public CharSequence getPageTitle(int position) {
        return b(position);
    }

    public Fragment a(int position) {
        return null;
    }

    public int b() {
        return 0;
    }

    public CharSequence b(int position) {
        return null;
    }

    /**
     * The view of page position, its fragment found under its tag or made and added.
     */
    public View instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment != null ? fragment.view : fragmentManager.add(getItem(position), tag, container);
    }
}
