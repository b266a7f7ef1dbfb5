// Stand-in for androidx.fragment.app.FragmentManager: holds an activity's fragments under their tags.
package androidx.fragment.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {
    private final Activity activity;
    private final ArrayList<Fragment> fragments = new ArrayList<>();

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    public Fragment findFragmentByTag(String tag) {
        for (Fragment fragment : fragments) {
            // A null tag throws here, while AndroidX returns null for it.
            if (tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Adds the fragment under the tag: attach, create, create view (in container). Returns the view.
     */
    View add(Fragment fragment, String tag, ViewGroup container) {
        fragment.activity = activity;
        fragment.tag = tag;
        fragments.add(fragment);
        fragment.onAttach(activity);
        fragment.onCreate(null);
        fragment.view = fragment.onCreateView(LayoutInflater.from(activity), container, null);
        return fragment.view;
    }

    public void destroy() {
        for (Fragment fragment : fragments) {
            fragment.onDestroy();
        }
    }
}
