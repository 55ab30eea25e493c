/*
 * Builds one small oval dot view per marker, storing the marker as the view tag so paint can read
 * its colors back. setActiveMarker repaints only the old and new active dots, and removeAllMarkers
 * clears the row and the active index. Calling addMarkers again appends more dots after the
 * existing ones.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A row of dots, one per page, with the current page's dot lit.
 */
public class PageIndicator extends LinearLayout {

    private static final long ANIMATION_MS = 200;

    /**
     * The colors of one dot, lit and unlit.
     */
    public static class PageMarkerResources {
        int activeColor = Color.WHITE;
        int inactiveColor = 0x66FFFFFF;
    }

    /**
     * 8dp in pixels, used for a dot's width and height, with half of it as margin on each side, so
     * neighbouring dots sit one dot apart.
     */
    private final int mDotSize;
    /**
     * -1 means no dot is lit.
     */
    private int mActiveMarker = -1;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mDotSize = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void addMarkers(List<PageMarkerResources> markers, boolean animate) {
        for (PageMarkerResources marker : markers) {
            View dot = new View(getContext());
            // The tag carries the marker to paint, and each dot gets its own drawable, so
            // recoloring one dot leaves the others as they are.
            dot.setTag(marker);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(marker.inactiveColor);
            dot.setBackground(shape);
            LayoutParams params = new LayoutParams(mDotSize, mDotSize);
            params.setMargins(mDotSize / 2, 0, mDotSize / 2, 0);
            addView(dot, params);
            // Animated dots start transparent and fade in over 200 ms.
            if (animate) {
                dot.setAlpha(0);
                dot.animate().alpha(1).setDuration(ANIMATION_MS);
            }
        }
    }

    public void removeAllMarkers(boolean animate) {
        removeAllViews();
        // Resetting to -1 drops the index of dots that are now gone.
        mActiveMarker = -1;
    }

    public void setActiveMarker(int index) {
        // Indices outside the current dots are stored but paint nothing, and dots added afterwards
        // start unlit, so setActiveMarker must be called again to light one.
        if (mActiveMarker >= 0 && mActiveMarker < getChildCount()) {
            paint(getChildAt(mActiveMarker), false);
        }
        mActiveMarker = index;
        if (index >= 0 && index < getChildCount()) {
            paint(getChildAt(index), true);
        }
    }

    private static void paint(View dot, boolean active) {
        PageMarkerResources marker = (PageMarkerResources) dot.getTag();
        ((GradientDrawable) dot.getBackground()).setColor(active ? marker.activeColor : marker.inactiveColor);
    }
}
