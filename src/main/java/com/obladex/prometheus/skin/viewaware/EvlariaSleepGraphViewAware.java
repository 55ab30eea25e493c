/*
 * Registers three sleep-stage color attributes for each EvlariaSleepGraphView, each backed by a
 * fixed graph color so all three are always skinned. Each resolved color goes to the matching
 * stage setter.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.EvlariaSleepGraphView;

/**
 * Skin support for EvlariaSleepGraphView: the awake, light and restful sleep colors.
 */
@BindView(EvlariaSleepGraphView.class)
public class EvlariaSleepGraphViewAware extends ColorAttrsAware<EvlariaSleepGraphView> {

    @Override
    public void obtainAttributes(Context context, EvlariaSleepGraphView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        addColorAttr(context, attrs, R.attr.awakeSleepColor, R.color.graph_sleep_awake);
        addColorAttr(context, attrs, R.attr.lightSleepColor, R.color.graph_sleep_light);
        addColorAttr(context, attrs, R.attr.restfulSleepColor, R.color.graph_sleep_restful);
    }

    @Override
    protected void applyColor(EvlariaSleepGraphView view, int key, int color) {
        // restfulSleepColor is the only key that reaches default, but any unmatched key would also
        // set the restful color.
        switch (key) {
            case R.attr.awakeSleepColor:
                view.setAwakeSleepColor(color);
                break;
            case R.attr.lightSleepColor:
                view.setLightSleepColor(color);
                break;
            default:
                view.setRestfulSleepColor(color);
                break;
        }
    }
}
