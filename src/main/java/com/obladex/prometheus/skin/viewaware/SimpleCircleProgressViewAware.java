/*
 * Registers five color attributes on each SimpleCircleProgressView, each with a fixed fallback, so
 * all five follow every skin change. applyColor routes each one back by attribute key.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.SimpleCircleProgressView;

/**
 * Skin support for SimpleCircleProgressView: the ring, background and text colors.
 */
@BindView(SimpleCircleProgressView.class)
public class SimpleCircleProgressViewAware extends ColorAttrsAware<SimpleCircleProgressView> {

    @Override
    public void obtainAttributes(Context context, SimpleCircleProgressView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        addColorAttr(context, attrs, R.attr.progressCircleActivityColor, R.color.color_activity);
        addColorAttr(context, attrs, R.attr.progressCircleSleepColor, R.color.color_sleep);
        addColorAttr(context, attrs, R.attr.progressCircleBackgroundColor, R.color.story_grey);
        // transparent is still a real resource id, so the view background is always registered and
        // a skin may give it a color.
        addColorAttr(context, attrs, R.attr.progressViewBackgroundColor, R.color.transparent);
        addColorAttr(context, attrs, R.attr.progressTextColor, R.color.secondaryText);
    }

    @Override
    protected void applyColor(SimpleCircleProgressView view, int key, int color) {
        switch (key) {
            case R.attr.progressCircleActivityColor:
                view.setActivityColor(color);
                break;
            case R.attr.progressCircleSleepColor:
                view.setSleepColor(color);
                break;
            case R.attr.progressCircleBackgroundColor:
                view.setCircleBackgroundColor(color);
                break;
            case R.attr.progressViewBackgroundColor:
                view.setBackgroundColor(color);
                break;
            // Only progressTextColor reaches default, but any other key would also set the text
            // color.
            default:
                view.setProgressTxtColor(color);
                break;
        }
    }
}
