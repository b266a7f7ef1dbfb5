// Stand-in for com.google.android.material.tabs.TabLayout: a scrolling row of tabs, one per page of the
// ViewPager it is set up with (titles from the adapter). A tap or Tab.select() selects the page, and a page
// change selects the tab (selected state on the tab's view, an accent-coloured line under it, scrolled
// into view).
package com.google.android.material.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class TabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private ViewPager viewPager;
    private int selected = -1;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        final Paint indicator = new Paint();
        indicator.setColor(context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent}).getColor(0, 0xFF000000));
        final int indicatorHeight = Math.round(2 * getResources().getDisplayMetrics().density);
        strip = new LinearLayout(context) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                super.dispatchDraw(canvas);
                if (selected >= 0 && selected < getChildCount()) {
                    View tab = getChildAt(selected);
                    canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicator);
                }
            }
        };
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A null pager throws here; the real method accepts null to detach from a pager.
     */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        tabs.clear();
        strip.removeAllViews();
        // The tabs are made once here from the adapter's count and titles; the real class also
        // rebuilds them when the adapter's data changes.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Tab tab = new Tab(i);
            TextView title = new TextView(getContext());
            title.setText(pager.getAdapter().getPageTitle(i));
            tab.setCustomView(title);
            tabs.add(tab);
            strip.addView(tab.view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Scroll offsets are ignored, so the line under the tab jumps to the new tab on
            // selection, where the real indicator slides along with the swipe.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        select(pager.getCurrentItem());
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return tabs.get(index);
    }

    private void select(int position) {
        selected = position;
        for (Tab tab : tabs) {
            tab.view.setSelected(tab.position == position);
        }
        strip.invalidate();
        scrollToSelected(true);
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
    }

    /** Centres the selected tab, as far as the row scrolls. */
    private void scrollToSelected(boolean smooth) {
        if (selected >= 0 && selected < strip.getChildCount()) {
            View tab = strip.getChildAt(selected);
            int x = tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2;
            if (smooth) {
                smoothScrollTo(x, 0);
            } else {
                scrollTo(x, 0);
            }
        }
    }

    /** A tab selected before the first layout is scrolled into view once the tabs have their places. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            scrollToSelected(false);
        }
    }

    public class Tab {
        final int position;
        final FrameLayout view;

        Tab(int position) {
            this.position = position;
            view = new FrameLayout(getContext());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public void setCustomView(View customView) {
            view.removeAllViews();
            view.addView(customView);
            customView.setSelected(view.isSelected());
        }

        public void select() {
            TabLayout.this.select(position);
        }
    }
}
