// Stand-in for com.google.android.material.tabs.TabLayout: a scrolling row of tabs, one per page of the
// ViewPager it is set up with (titles from the adapter). A tap or Tab.a() selects the page, and a page
// change selects the tab (selected state on the tab's view). a(int) = getTabAt.
package com.google.android.material.tabs;

import android.content.Context;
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

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        tabs.clear();
        strip.removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            Tab tab = new Tab(i);
            TextView title = new TextView(getContext());
            title.setText(pager.getAdapter().getPageTitle(i));
            tab.setCustomView(title);
            tabs.add(tab);
            strip.addView(tab.view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        pager.a(new ViewPager.f() {
            @Override
            public void a(int position, float positionOffset) {
            }

            @Override
            public void a(int position) {
                select(position);
            }

            @Override
            public void b(int state) {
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

    public Tab a(int index) {
        return getTabAt(index);
    }

    private void select(int position) {
        for (Tab tab : tabs) {
            tab.view.setSelected(tab.position == position);
        }
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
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
                    a();
                }
            });
        }

        public void setCustomView(View customView) {
            view.removeAllViews();
            view.addView(customView);
            customView.setSelected(view.isSelected());
        }

        public void a() {
            select(position);
        }
    }
}
