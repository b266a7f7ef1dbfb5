// Stand-in for androidx.fragment.app.FragmentPagerAdapter: gives ViewPager one fragment's view per page; the
// fragment is added under the tag "android:switcher:<pager id>:<position>". Subclasses override
// getItem/getCount/getPageTitle.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

public class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public Fragment getItem(int position) {
        return null;
    }

    public int getCount() {
        return 0;
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * The view of page position, its fragment found under its tag or made and added.
     */
    public View instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        // Returns the fragment's view, where AndroidX returns the fragment itself as the page's
        // key object.
        return fragment != null ? fragment.view : fragmentManager.add(getItem(position), tag, container);
    }
}
