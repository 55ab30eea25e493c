/*
 * Registers activityColor and gridLineActivityColor for each EvlariaActivityGraphView. Each
 * defaults to a fixed color resource, so both are always skinned, and each resolved color is
 * routed to its setter by attribute key.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.EvlariaActivityGraphView;

/**
 * Skin support for EvlariaActivityGraphView: the bar and grid line colors.
 */
@BindView(EvlariaActivityGraphView.class)
public class EvlariaActivityGraphViewAware extends ColorAttrsAware<EvlariaActivityGraphView> {

    @Override
    public void obtainAttributes(Context context, EvlariaActivityGraphView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        addColorAttr(context, attrs, R.attr.activityColor, R.color.color_activity);
        addColorAttr(context, attrs, R.attr.gridLineActivityColor,
                R.color.color_graph_daily_grid_line_activity);
    }

    @Override
    protected void applyColor(EvlariaActivityGraphView view, int key, int color) {
        // Keys are the attributes given to addColorAttr; anything besides activityColor, here
        // gridLineActivityColor, sets the grid line color.
        if (key == R.attr.activityColor) {
            view.setActivityColor(color);
        } else {
            view.setGridLineColor(color);
        }
    }
}
