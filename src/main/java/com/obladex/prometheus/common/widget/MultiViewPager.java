package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose pages are narrower than itself, so the neighbours of the centred page show at the
 * sides. Swiping can be switched off.
 */
public class MultiViewPager extends ViewPager {

    private int mPageWidth;
    private boolean mSwipeEnabled = true;

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    /**
     * Width of one page in pixels; 0 makes pages as wide as the pager.
     */
    public void setPageWidth(int pageWidth) {
        mPageWidth = pageWidth;
        requestLayout();
    }

    public void enableSwipe(boolean enable) {
        mSwipeEnabled = enable;
    }

    public void notifyDataSetChanged() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int side = mPageWidth > 0 && mPageWidth < width ? (width - mPageWidth) / 2 : 0;
        setPadding(side, getPaddingTop(), side, getPaddingBottom());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mSwipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mSwipeEnabled && super.onTouchEvent(event);
    }
}
