// Stand-in for androidx.fragment.app.FragmentManager (also named androidx.e.a.i in the app): holds an
// activity's fragments under their tags. a(tag) = findFragmentByTag.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
            if (tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    public Fragment a(String tag) {
        return findFragmentByTag(tag);
    }

    /**
     * Adds the fragment under the tag: attach, create, create view (in container). Returns the view.
     */
    View add(Fragment fragment, String tag, ViewGroup container) {
        fragment.activity = activity;
        fragment.tag = tag;
        fragments.add(fragment);
        fragment.a((Context) activity);
        fragment.a((Bundle) null);
        fragment.view = fragment.a(LayoutInflater.from(activity), container);
        return fragment.view;
    }

    public void destroy() {
        for (Fragment fragment : fragments) {
            fragment.a();
        }
    }
}
