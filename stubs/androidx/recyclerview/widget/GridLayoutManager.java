// Stand-in for androidx.recyclerview.widget.GridLayoutManager (AndroidX RecyclerView library):
// rows of spanCount equal cells.
package androidx.recyclerview.widget;

public class GridLayoutManager extends LinearLayoutManager {

    /**
     * Takes no Context here, while GridLayoutManager's constructors require one.
     */
    public GridLayoutManager(int spanCount) {
        this.spanCount = spanCount;
    }
}
