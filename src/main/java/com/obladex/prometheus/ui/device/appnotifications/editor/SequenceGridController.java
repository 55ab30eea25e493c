package com.obladex.prometheus.ui.device.appnotifications.editor;

import android.graphics.Color;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.CircleView;
import com.obladex.prometheus.common.widget.GridLayout;

/**
 * Grid of vibration sequences, each a black circle with its number, as the details screen shows
 * it.
 */
public class SequenceGridController extends GridController<Integer> {

    public SequenceGridController(GridLayout grid) {
        super(grid);
    }

    @Override
    protected void renderItemView(CircleView itemView, Integer item) {
        itemView.setCircleColor(Color.BLACK);
        itemView.setText(Integer.toString(item));
        itemView.setTextColor(Color.WHITE);
        itemView.setTextSize(itemView.getResources().getDimensionPixelSize(R.dimen.sequence_text_size));
    }
}
