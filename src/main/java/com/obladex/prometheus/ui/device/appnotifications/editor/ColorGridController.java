package com.obladex.prometheus.ui.device.appnotifications.editor;

import com.obladex.prometheus.common.widget.CircleView;
import com.obladex.prometheus.common.widget.GridLayout;

/**
 * Grid of LED colors, each drawn in the color getArgbColor gives it.
 */
public abstract class ColorGridController extends GridController<Integer> {

    public ColorGridController(GridLayout grid) {
        super(grid);
    }

    @Override
    protected void renderItemView(CircleView itemView, Integer item) {
        itemView.setCircleColor(getArgbColor(item));
    }

    protected abstract int getArgbColor(int item);
}
