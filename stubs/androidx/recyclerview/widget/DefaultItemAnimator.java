// Stand-in for androidx.recyclerview.widget.DefaultItemAnimator (AndroidX RecyclerView library):
// rows change in place, without animation.
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
