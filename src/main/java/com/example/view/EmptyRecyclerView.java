/*
 * Shows or hides a separate empty view by the adapter's item count. The check runs when the empty
 * view or the adapter is set, and whenever a child view is added or removed.
 */
package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows its empty view while the adapter has no rows. Rows come and go as the
 * adapter's data changes, so the check runs on every added or removed row.
 */
public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        // Does nothing until both the empty view and an adapter are set, so the two can be given
        // in either order.
        if (emptyView != null && getAdapter() != null) {
            // Zero items show the empty view and any other count hides it. The list itself is
            // never hidden here.
            emptyView.setVisibility(getAdapter().getItemCount() == 0 ? VISIBLE : GONE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        checkIfEmpty();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        checkIfEmpty();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        checkIfEmpty();
    }
}
