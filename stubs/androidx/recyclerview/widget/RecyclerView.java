// Stand-in for androidx.recyclerview.widget.RecyclerView (AndroidX RecyclerView library) with its
// Adapter, ViewHolder, LayoutManager, ItemDecoration, OnScrollListener, ItemAnimator, State and
// child LayoutParams: a vertically scrolling ViewGroup that holds one child per adapter item, made
// and bound from the adapter, laid out in rows of the layout manager's span count.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    private final State state = new State();
    private int contentHeight;
    private int pendingScrollPosition = NO_POSITION;
    private float lastY;
    private boolean dragging;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        dataSetChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        // A null manager throws NullPointerException here, while RecyclerView accepts null and
        // then lays out no children.
        layoutManager.recyclerView = this;
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * The flag is ignored here, while RecyclerView uses it to avoid measuring itself again when
     * only the adapter's contents change.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /**
     * The animator is ignored, so item changes are never animated, while RecyclerView runs the
     * given animator, a DefaultItemAnimator unless replaced, when items are added, removed, moved
     * or changed.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /** The row is brought to the top at the next layout. */
    public void scrollToPosition(int position) {
        pendingScrollPosition = position;
        requestLayout();
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = ((LayoutParams) child.getLayoutParams()).holder;
        return holder == null ? NO_POSITION : holder.position;
    }

    /** Makes a row for every item (a new one where the view type differs) and binds them all. */
    void dataSetChanged() {
        int count = adapter == null ? 0 : adapter.getItemCount();
        // RecyclerView creates and binds only the rows on screen and recycles them while
        // scrolling, but here every item keeps its own view for as long as it stays in the
        // adapter.
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = i < holders.size() ? holders.get(i) : null;
            if (holder == null || holder.itemViewType != type) {
                if (holder != null) {
                    holders.remove(i);
                    removeViewAt(i);
                }
                holder = adapter.onCreateViewHolder(this, type);
                holder.itemViewType = type;
                holders.add(i, holder);
                addView(holder.itemView, i);
                ((LayoutParams) holder.itemView.getLayoutParams()).holder = holder;
            }
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
        }
        while (holders.size() > count) {
            holders.remove(count);
            removeViewAt(count);
        }
        requestLayout();
    }

    void itemChanged(int position) {
        if (position >= 0 && position < holders.size() && holders.get(position).itemViewType == adapter.getItemViewType(position)) {
            // The row is rebound at once, inside the notify call, while RecyclerView rebinds it in
            // its next layout pass.
            adapter.onBindViewHolder(holders.get(position), position);
        } else {
            dataSetChanged();
        }
    }

    private int spanCount() {
        return layoutManager == null ? 1 : layoutManager.spanCount;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        int span = spanCount();
        int cell = (width - getPaddingLeft() - getPaddingRight()) / span;
        int rowTop = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.insets.setEmpty();
            for (ItemDecoration decoration : decorations) {
                Rect rect = new Rect();
                decoration.getItemOffsets(rect, child, this, state);
                lp.insets.left += rect.left;
                lp.insets.top += rect.top;
                lp.insets.right += rect.right;
                lp.insets.bottom += rect.bottom;
            }
            int horizontal = lp.insets.left + lp.insets.right + lp.leftMargin + lp.rightMargin;
            int vertical = lp.insets.top + lp.insets.bottom + lp.topMargin + lp.bottomMargin;
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), horizontal, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), vertical, lp.height));
            lp.left = getPaddingLeft() + (i % span) * cell + lp.insets.left + lp.leftMargin;
            lp.top = rowTop + lp.insets.top + lp.topMargin;
            if (child.getVisibility() != GONE) {
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + vertical);
            }
            if (i % span == span - 1 || i == getChildCount() - 1) {
                rowTop += rowHeight;
                rowHeight = 0;
            }
        }
        contentHeight = rowTop + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(contentHeight, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int first = visiblePosition(true, false);
        int last = visiblePosition(false, false);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.left, lp.top, lp.left + child.getMeasuredWidth(), lp.top + child.getMeasuredHeight());
        }
        if (pendingScrollPosition >= 0 && pendingScrollPosition < getChildCount()) {
            LayoutParams lp = (LayoutParams) getChildAt(pendingScrollPosition).getLayoutParams();
            scrollTo(0, lp.top - lp.insets.top - lp.topMargin - getPaddingTop());
        }
        pendingScrollPosition = NO_POSITION;
        scrollTo(0, getScrollY());
        // As RecyclerView does, a layout that changes the rows shown is reported as a scroll by 0.
        if (first != visiblePosition(true, false) || last != visiblePosition(false, false)) {
            dispatchScrolled(0, 0);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // This clamps to the content and scrolls, while RecyclerView's scrollTo only logs a
        // warning and does not move, since it scrolls by position or by offset instead.
        super.scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        dispatchScrolled(l - oldl, t - oldt);
    }

    private void dispatchScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - lastY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only drags scroll here, while RecyclerView also flings on release and keeps scrolling
        // with the finger's velocity.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollBy(0, (int) (lastY - event.getY()));
        }
        lastY = event.getY();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ItemDecoration decoration : decorations) {
            decoration.onDraw(canvas, this, state);
        }
    }

    /** Position of the first row shown, or the last: fully shown rows only when complete is set. */
    int visiblePosition(boolean first, boolean complete) {
        int top = getScrollY();
        int bottom = top + getHeight();
        int found = NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean shown = complete ? child.getTop() >= top && child.getBottom() <= bottom
                    : child.getBottom() > top && child.getTop() < bottom;
            if (shown && getHeight() > 0) {
                found = i;
                if (first) {
                    break;
                }
            }
        }
        return found;
    }

    View viewAt(int position) {
        return position >= 0 && position < holders.size() ? holders.get(position).itemView : null;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    /** A row's layout params: its margins, the offsets its decorations give it, and its holder. */
    public static class LayoutParams extends MarginLayoutParams {
        final Rect insets = new Rect();
        int left;
        int top;
        ViewHolder holder;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.dataSetChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            if (recyclerView != null) {
                recyclerView.itemChanged(position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int itemViewType;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        int spanCount = 1;

        public View findViewByPosition(int position) {
            return recyclerView == null ? null : recyclerView.viewAt(position);
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }

        public void onDraw(Canvas canvas, RecyclerView parent, State state) {
        }
    }

    /** The layout state the decorations are given; nothing in it is read here. */
    public static class State {
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ItemAnimator {
    }
}
