/*
 * Registers three fixed colors on each HomeTabView, each color resource serving as its own key,
 * and routes the skin's version of each to the matching selected-tab setter.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.HomeTabView;

/**
 * Skin support for HomeTabView. The tab has no color attributes: its selected colors are the
 * skin's activity, sleep and weight colors.
 */
@BindView(HomeTabView.class)
public class HomeTabViewAware extends ColorAttrsAware<HomeTabView> {

    @Override
    public void obtainAttributes(Context context, HomeTabView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        // No attributes are read, so key and resource are the same id, which is why applyColor
        // switches on R.color values.
        addColorAttr(R.color.color_activity, R.color.color_activity);
        addColorAttr(R.color.color_sleep, R.color.color_sleep);
        addColorAttr(R.color.color_weight, R.color.color_weight);
    }

    @Override
    protected void applyColor(HomeTabView view, int key, int color) {
        switch (key) {
            case R.color.color_activity:
                view.setHomeTabActivitySelectedColor(color);
                break;
            case R.color.color_sleep:
                view.setHomeTabSleepSelectedColor(color);
                break;
            // Reached by color_weight, and by any other key.
            default:
                view.setHomeTabWeightSelectedColor(color);
                break;
        }
    }
}
