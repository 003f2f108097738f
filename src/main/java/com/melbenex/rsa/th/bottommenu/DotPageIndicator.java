/*
 * Draws one round dot per page of a ViewPager and keeps the current page's dot highlighted.
 * setViewPager registers the indicator as the pager's page-change listener and builds the dots
 * from the adapter's count. onPageSelected then recolours them, and each page callback is passed
 * on to an optional listener set through setOnPageChangeListener. A pager must be bound before
 * setCurrentItem or notifyDataSetChanged is called, because both use it.
 */
package com.melbenex.rsa.th.bottommenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page of the bound ViewPager; the current page's dot is selected and dark.
 */
public class DotPageIndicator extends LinearLayout implements PageIndicator {

    /**
     * Colours in ARGB form; the leading FF makes both fully opaque.
     */
    private static final int COLOR_SELECTED = 0xFF1F3A5F;
    private static final int COLOR_NORMAL = 0xFFBDBDBD;
    /**
     * Dot diameter in dp; at a density of 2.0 each dot is 16 px wide, with an 8 px margin on each
     * side.
     */
    private static final int DOT_DP = 8;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;

    public DotPageIndicator(Context context) {
        this(context, null);
    }

    public DotPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (viewPager != null) {
            // Detaches from a previously bound pager so that pager no longer drives these dots.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        // Rebuilds the dots at once so they match the new pager's adapter and current page.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        viewPager.setCurrentItem(item);
        select(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Old dots are removed first, so calling this again after the adapter changes never
        // duplicates them.
        removeAllViews();
        // A pager without an adapter gets no dots.
        int count = viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        int size = (int) (DOT_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        select(viewPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets its own oval drawable, coloured by whether it is the selected
            // position; a position outside the range leaves every dot unselected.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            getChildAt(i).setBackground(circle);
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The dots are recoloured before the outside listener is notified, so that listener
        // already sees the updated dots.
        select(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
