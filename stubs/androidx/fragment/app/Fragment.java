// Stand-in for androidx.fragment.app.Fragment (also named androidx.e.a.d in the app): a page that
// FragmentManager attaches, creates and asks for its view. The hooks keep the forms the app overrides:
// a(Context) = onAttach, a(Bundle) = onCreate, a(LayoutInflater, ViewGroup) = onCreateView,
// a() = onDestroy; q_2 = the arguments, e(Bundle) = setArguments, k() = the activity, j() = the context.
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    public Bundle q_2;
    Activity activity;
    String tag;
    View view;

    public void a(Context context) {
    }

    public void a(Bundle savedInstanceState) {
    }

    public View a(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    public void a() {
    }

    public void e(Bundle arguments) {
        q_2 = arguments;
    }

    public Activity k() {
        return activity;
    }

    public Context j() {
        return activity;
    }
}
