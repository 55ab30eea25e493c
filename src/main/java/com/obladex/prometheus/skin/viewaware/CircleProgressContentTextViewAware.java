package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.CircleProgressContentTextView;

/**
 * Skin support for CircleProgressContentTextView. The text has no color attributes: its activity
 * color is the skin's activity color, and its sleep color is white, as it stands on home's sleep
 * background.
 */
@BindView(CircleProgressContentTextView.class)
public class CircleProgressContentTextViewAware extends ColorAttrsAware<CircleProgressContentTextView> {

    @Override
    public void obtainAttributes(Context context, CircleProgressContentTextView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        addColorAttr(R.color.color_activity, R.color.color_activity);
        addColorAttr(R.color.white, R.color.white);
    }

    @Override
    protected void applyColor(CircleProgressContentTextView view, int key, int color) {
        if (key == R.color.color_activity) {
            view.setActivityValueColor(color);
        } else {
            view.setSleepValueColor(color);
        }
    }
}
