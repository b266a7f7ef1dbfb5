// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (AndroidX RecyclerView library):
// a vertical list, one row per item.
package androidx.recyclerview.widget;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager() {
    }

    /** The orientation the app passes is 1, vertical, the only one this lays out. */
    public LinearLayoutManager(int orientation) {
    }

    /** findFirstVisibleItemPosition */
    public int k() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.visiblePosition(true, false);
    }

    /** findLastVisibleItemPosition */
    public int l() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.visiblePosition(false, false);
    }

    /** findLastCompletelyVisibleItemPosition */
    public int m() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.visiblePosition(false, true);
    }
}
