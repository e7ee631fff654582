/*
 * Scrolls a private TabStrip, a LinearLayout, as its single child. setViewPager rebuilds the tabs
 * from the adapter and makes each tap call setCurrentItem. It also registers a page-change
 * listener that moves the indicator and scrolls to the tab, so taps and swipes both end in select.
 * TabStrip draws the indicator itself, coloured by the colorizer when one is set. distributeEvenly
 * is read only while setViewPager builds the tabs.
 */
package com.albevia.fibre.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one TextView per ViewPager page titled by the adapter; a tap selects the page and
 * a bar under the current tab follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip stretch to the full width when the tabs fit, which weighted tabs need.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        // Redraws so the new colour shows without waiting for a page change.
        tabStrip.invalidate();
    }

    /**
     * When true, the tabs share the width equally. Takes effect on the next setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The strip holding the tab TextViews, in page order.
     */
    public ViewGroup getTabStrip() {
        return tabStrip;
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clears earlier tabs so a second call does not add duplicates.
        tabStrip.removeAllViews();
        // The pager must already have an adapter, since its count is read directly.
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            // position is captured per tab, so each tap selects its own page.
            tab.setOnClickListener(view -> viewPager.setCurrentItem(position));
            // Even mode gives each tab zero width and weight 1, so n tabs take 1/n of the width
            // each.
            tabStrip.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabStrip.select(position);
                View tab = tabStrip.getChildAt(position);
                if (tab != null)
                    smoothScrollTo(tab.getLeft(), 0);
            }
        });
        // Marks the current page now, because onPageSelected fires only on later changes.
        tabStrip.select(viewPager.getCurrentItem());
    }

    private static class TabStrip extends LinearLayout {
        private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;
        private final Paint paint = new Paint();
        private TabColorizer colorizer;
        private int selectedPosition;

        TabStrip(Context context) {
            super(context);
            // LinearLayout normally skips onDraw; this turns it on so the indicator is painted.
            setWillNotDraw(false);
        }

        void select(int position) {
            selectedPosition = position;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Null when there are no tabs or the position is past the last tab, and then no
            // indicator is drawn.
            View tab = getChildAt(selectedPosition);
            if (tab == null)
                return;

            // 3dp thick, drawn along the strip's bottom edge from the tab's left edge to its right
            // edge.
            int thickness = (int) (3 * getResources().getDisplayMetrics().density);
            paint.setColor(colorizer == null ? DEFAULT_INDICATOR_COLOR : colorizer.getIndicatorColor(selectedPosition));
            canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), paint);
        }
    }
}
