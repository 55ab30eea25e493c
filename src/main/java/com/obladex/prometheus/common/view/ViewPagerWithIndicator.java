package com.obladex.prometheus.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.PageIndicator;

import java.util.ArrayList;

/**
 * ViewPager with PageIndicator support.
 * <p/>
 * Loosely coupled with {@link com.obladex.prometheus.common.widget.PageIndicator PageIndicator}. If you simply want
 * to show an indicator near the page, you only need to add this XML code in your definition:
 * <pre>
 *     &lt;com.obladex.prometheus.common.widget.PageIndicator
 *         android:id="@+id/page_indicator"
 *         android:layout_width="wrap_content"
 *         android:layout_height="wrap_content"
 *         android:layout_gravity="bottom|center_horizontal"
 *         /&gt;
 *     &lt;com.obladex.prometheus.common.view.ViewPagerWithIndicator
 *         some:indicatorResId="@+id/page_indicator"
 *         ... /&gt;
 * </pre>
 * If you need more control on how the indicator works, just look at the
 * {@link com.obladex.prometheus.common.widget.PageIndicator PageIndicator}.
 */
public class ViewPagerWithIndicator extends ViewPager {

    /**
     * setAdapter accepts only this type, since the pager needs addDataSetObserver to follow page
     * count changes.
     */
    public static abstract class PagerAdapter extends com.obladex.prometheus.common.view.MultiObserverPagerAdapter {
    }

    private PageIndicator mPageIndicator;

    private boolean mPageIndicatorVisible;
    private int     mPageIndicatorViewId;
    private boolean mAllowPageIndicatorAnimation;

    /**
     * External listener. Page events reach it only through the internal listener set in the constructors.
     */
    private OnPageChangeListener mOnPageChangeListener;

    /*
     * Updates the page indicator on page selection and forwards all page change events
     * to the external listener.
     */
    private OnPageChangeListener mInternalOnPageChangeListener = new OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    if (mPageIndicator != null) {
                        mPageIndicator.setActiveMarker(position);
                    }
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageSelected(position);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageScrollStateChanged(state);
                    }
                }

    };

    /**
     * Both a change and an invalidation rebuild the markers from the adapter's count.
     */
    private DataSetObserver mPagesObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    onPagesChanged();
                }

                @Override
                public void onInvalidated() {
                    onPagesChanged();
                }

    };

    /**
     * This constructor skips init, so the indicator id stays 0, which onAttachedToWindow treats as
     * having no indicator.
     */
    public ViewPagerWithIndicator(Context context) {
        super(context);
        super.setOnPageChangeListener(mInternalOnPageChangeListener);
    }

    public ViewPagerWithIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerWithIndicator);
        // Attributes are read by index in styleable order. -1 when no id is given, which the later
        // > 0 check treats as no indicator.
        mPageIndicatorViewId = a.getResourceId(0, -1);
        mAllowPageIndicatorAnimation = a.getBoolean(1, true);
        mPageIndicatorVisible = a.getBoolean(2, true);
        a.recycle();

        // Page change events go through the internal listener; external listeners are forwarded from there
        super.setOnPageChangeListener(mInternalOnPageChangeListener);
    }

    @Override
    public void setAdapter(android.support.v4.view.PagerAdapter adapter) {
        // Only this method stores adapters and it rejects other types, so the cast holds. The old
        // adapter's observer is removed so it no longer drives the indicator.
        PagerAdapter oldAdapter = (PagerAdapter) getAdapter();
        if (oldAdapter != null) {
            oldAdapter.removeDataSetObserver(mPagesObserver);
        }
        // null also fails instanceof, so an adapter cannot be cleared through this method.
        if (!(adapter instanceof PagerAdapter)) {
            throw new IllegalArgumentException("Adapter should extends ViewPagerWithIndicator.PagerAdapter.");
        }
        PagerAdapter newAdapter = (PagerAdapter)adapter;
        // addDataSetObserver keeps this observer independent of the register and unregister calls
        // ViewPager makes itself.
        newAdapter.addDataSetObserver(mPagesObserver);

        super.setAdapter(adapter);
    }

    /**
     * Rebuilds the markers from scratch, one per page, then marks the current item. Does nothing
     * until the indicator is found on attach.
     */
    private void onPagesChanged() {
        if (mPageIndicator != null) {
            mPageIndicator.removeAllMarkers(mAllowPageIndicatorAnimation);
            ArrayList<PageIndicator.PageMarkerResources> markers = new ArrayList<PageIndicator.PageMarkerResources>();
            int count = (getAdapter() == null) ? 0 : getAdapter().getCount();
            for (int i = 0; i < count; ++i) {
                markers.add(new PageIndicator.PageMarkerResources());
            }
            mPageIndicator.addMarkers(markers, mAllowPageIndicatorAnimation);
            if (getAdapter().getCount() > 0) {
                mPageIndicator.setActiveMarker(getCurrentItem());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Find indicator
        ViewGroup parent = (ViewGroup) getParent();
        // Searched only under the parent, so the indicator must be inside the same parent as this
        // pager.
        if (mPageIndicatorViewId > 0) {
            mPageIndicator = (PageIndicator) parent.findViewById(mPageIndicatorViewId);
            if (mPageIndicator != null) {
                // Built once on attach from the current count; later count changes go through
                // onPagesChanged. Unlike there, no marker is made active here.
                mPageIndicator.removeAllMarkers(mAllowPageIndicatorAnimation);
                ArrayList<PageIndicator.PageMarkerResources> markers = new ArrayList<PageIndicator.PageMarkerResources>();
                int count = (getAdapter() == null) ? 0 : getAdapter().getCount();
                for (int i = 0; i < count; ++i) {
                    markers.add(new PageIndicator.PageMarkerResources());
                }
                mPageIndicator.addMarkers(markers, mAllowPageIndicatorAnimation);
                mPageIndicator.setVisibility(mPageIndicatorVisible ? VISIBLE : GONE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropped so markers are not updated while detached. Reattaching looks it up again.
        mPageIndicator = null;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Only stored; the internal listener forwards to it after updating the indicator.
        mOnPageChangeListener = listener;
    }

    /**
     * Control if the page indicator should animate page transition.
     *
     * @param allow true if allowing animation and false otherwise
     */
    public void setAllowPageIndicatorAnimation(boolean allow) {
        // Applies from the next marker rebuild.
        mAllowPageIndicatorAnimation = allow;
    }

    /**
     * Whether the indicator is visible.
     *
     * @param visible  Set to true to make the indicator visible and false to hide the indicator.
     */
    public void setIndicatorVisible(boolean visible) {
        mPageIndicatorVisible = visible;
        // Before attach, the value is only stored and is applied once the indicator is found.
        if (mPageIndicator != null) {
            mPageIndicator.setVisibility(visible ? VISIBLE : GONE);
        }
    }

}
