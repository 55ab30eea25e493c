/*
 * Mixes a drawable attribute with two color attributes on HomeBackgroundView. activityBackground
 * becomes an ActivityBackgroundAttr only if the layout sets it. sleepBackground and
 * weightBackground always register through ColorAttrsAware with fixed defaults. Colors come back
 * through applyColor by attribute key, while the drawable is resolved from the skin inside its own
 * Attr.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.ResourcesUtils;
import com.elvishew.okskin.Skin;
import com.elvishew.okskin.annotations.BindView;
import com.elvishew.okskin.skinaware.viewaware.Attr;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.HomeBackgroundView;

/**
 * Skin support for HomeBackgroundView: the activity background drawable, when a layout sets one,
 * and the sleep and weight background colors.
 */
@BindView(HomeBackgroundView.class)
public class HomeBackgroundViewAware extends ColorAttrsAware<HomeBackgroundView> {

    @Override
    public void obtainAttributes(Context context, HomeBackgroundView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        int attrResId = getAttrResId(context, attrs, R.attr.activityBackground);
        if (attrResId != 0) {
            addAttr(new ActivityBackgroundAttr(attrResId));
        }
        addColorAttr(context, attrs, R.attr.sleepBackground, R.color.color_sleep);
        addColorAttr(context, attrs, R.attr.weightBackground, R.color.color_weight);
    }

    @Override
    protected void applyColor(HomeBackgroundView view, int key, int color) {
        // Any key other than sleepBackground sets the weight color; here that is only
        // weightBackground.
        if (key == R.attr.sleepBackground) {
            view.setSleepBackgroundColor(color);
        } else {
            view.setWeightBackgroundColor(color);
        }
    }

    static class ActivityBackgroundAttr extends Attr<HomeBackgroundView> {
        public ActivityBackgroundAttr(int resId) {
            super(resId);
        }

        @Override
        protected void applySkin(HomeBackgroundView view, Skin skin, int attrResId) {
            // The drawable is passed as returned, with no cast, unlike the bitmaps in
            // CircleProgressViewAware.
            view.setActivityBackgroundDrawable(ResourcesUtils.getDrawable(view.getContext(), skin, attrResId));
        }
    }
}
