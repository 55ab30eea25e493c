/*
 * Collects two color attributes and three bitmap attributes for each CircleProgressView. Each
 * falls back to a built-in resource, so every one is registered. Colors go through
 * ColorAttrsAware, keyed by their attribute, and reach applyColor. Bitmaps go through BitmapAttr,
 * which keeps the attribute to choose the setter and hands the view both the resource id and the
 * decoded bitmap.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import com.elvishew.okskin.ResourcesUtils;
import com.elvishew.okskin.Skin;
import com.elvishew.okskin.annotations.BindView;
import com.elvishew.okskin.skinaware.viewaware.Attr;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.CircleProgressView;

/**
 * Skin support for CircleProgressView: the activity and sleep colors and the progress and
 * background bitmaps, each from its attribute or else the view's own default.
 */
@BindView(CircleProgressView.class)
public class CircleProgressViewAware extends ColorAttrsAware<CircleProgressView> {

    @Override
    public void obtainAttributes(Context context, CircleProgressView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        addColorAttr(context, attrs, R.attr.progressActivityColor, R.color.color_activity);
        addColorAttr(context, attrs, R.attr.progressSleepColor, R.color.color_sleep_progress);
        addBitmapAttr(context, attrs, R.attr.progressActivitySource, R.drawable.circle_progress);
        addBitmapAttr(context, attrs, R.attr.progressActivityBackground,
                R.drawable.circle_progress_activity_background);
        addBitmapAttr(context, attrs, R.attr.progressSleepBackground,
                R.drawable.circle_progress_activity_background);
    }

    /**
     * Unlike addColorAttr, this adds a BitmapAttr without checking for 0; every call here passes a
     * drawable default. The attribute is stored next to the chosen resource id so applySkin can
     * pick the setter.
     */
    private void addBitmapAttr(Context context, AttributeSet attrs, int attr, int defaultResId) {
        int attrResId = getAttrResId(context, attrs, attr);
        addAttr(new BitmapAttr(attr, attrResId != 0 ? attrResId : defaultResId));
    }

    @Override
    protected void applyColor(CircleProgressView view, int key, int color) {
        // Any key other than progressActivityColor sets the sleep color; here that is only
        // progressSleepColor.
        if (key == R.attr.progressActivityColor) {
            view.setActivityColor(color);
        } else {
            view.setSleepColor(color);
        }
    }

    /**
     * The view draws bitmaps, so the skin's drawable must be a bitmap.
     */
    static class BitmapAttr extends Attr<CircleProgressView> {
        /**
         * The attribute this Attr stands for, used only to choose the setter; the resource id
         * itself is held by Attr.
         */
        private final int mAttr;

        public BitmapAttr(int attr, int resId) {
            super(resId);
            mAttr = attr;
        }

        @Override
        protected void applySkin(CircleProgressView view, Skin skin, int attrResId) {
            // If the skin's drawable for attrResId is not a BitmapDrawable, this cast throws
            // ClassCastException.
            Bitmap bitmap = ((BitmapDrawable) ResourcesUtils.getDrawable(view.getContext(), skin,
                    attrResId)).getBitmap();
            switch (mAttr) {
                case R.attr.progressActivitySource:
                    view.setProgressDrawable(attrResId, bitmap);
                    break;
                case R.attr.progressActivityBackground:
                    view.setActivityBackgroundDrawable(attrResId, bitmap);
                    break;
                // progressSleepBackground lands here, and so would any other attribute.
                default:
                    view.setSleepBackgroundDrawable(attrResId, bitmap);
                    break;
            }
        }
    }
}
