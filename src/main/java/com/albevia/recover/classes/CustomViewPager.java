/*
 * A ViewPager that keeps its adapter in its own field and binds it only while attached to a
 * window. Detaching unbinds it, reattaching binds the stored one again, and storeAdapter is the
 * entry point.
 */
package com.albevia.recover.classes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private PagerAdapter mPagerAdapter;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unbinds through super while mPagerAdapter keeps the reference, so onAttachedToWindow can
        // restore it.
        super.setAdapter(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mPagerAdapter != null) {
            super.setAdapter(mPagerAdapter);
        }
    }

    public void storeAdapter(PagerAdapter adapter) {
        mPagerAdapter = adapter;
        // A null window token means the view is not attached yet, so onAttachedToWindow applies
        // the adapter later.
        if (getWindowToken() != null) {
            super.setAdapter(adapter);
        }
    }

    // Adapter is only applied via storeAdapter while attached to the window
    @Override
    public void setAdapter(PagerAdapter adapter) {
    }
}
