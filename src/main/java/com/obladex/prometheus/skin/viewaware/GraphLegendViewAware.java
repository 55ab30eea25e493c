/*
 * Registers legendLabelColor for each GraphLegendView, falling back to the activity label color,
 * and applies the skin's version through setLabelColor.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.GraphLegendView;

/**
 * Skin support for GraphLegendView: the label color.
 */
@BindView(GraphLegendView.class)
public class GraphLegendViewAware extends ColorAttrsAware<GraphLegendView> {

    @Override
    public void obtainAttributes(Context context, GraphLegendView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        addColorAttr(context, attrs, R.attr.legendLabelColor, R.color.color_graph_label_activity);
    }

    @Override
    protected void applyColor(GraphLegendView view, int key, int color) {
        // Only one key is ever registered, so it is not checked.
        view.setLabelColor(color);
    }
}
