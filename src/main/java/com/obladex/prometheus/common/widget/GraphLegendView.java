/*
 * Legend row of five text labels whose text and colour are set from code. init inflates the legend
 * layout, collects the five TextViews in order, and reads the starting label colour from XML
 * attributes. setLegends and setLabelColor then update the labels, and both reapply the stored
 * colour to every label.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;

import java.util.ArrayList;
import java.util.List;

public class GraphLegendView extends RelativeLayout {

    /**
     * Number of labels setLegends fills. It must match the five views added in init, or
     * textViews.get would fail.
     */
    private static final short NUMBER_OF_LEGENDS = 5;
    ArrayList<TextView> textViews = new ArrayList<TextView>();
    private int mLabelColor;

    public GraphLegendView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.card_legend_layout, this, true);
        textViews.add((TextView) findViewById(R.id.graph_legend_tv_1));
        textViews.add((TextView) findViewById(R.id.graph_legend_tv_2));
        textViews.add((TextView) findViewById(R.id.graph_legend_tv_3));
        textViews.add((TextView) findViewById(R.id.graph_legend_tv_4));
        textViews.add((TextView) findViewById(R.id.graph_legend_tv_5));
        TypedArray styledAttrs = context.obtainStyledAttributes(attributeSet, R.styleable
                .GraphLegendView);
        // Reads the first attribute of the GraphLegendView styleable and falls back to
        // color_graph_label_activity. This colour reaches the labels only once refreshColors runs.
        mLabelColor = styledAttrs.getColor(0, getResources()
                .getColor(R.color.color_graph_label_activity));
        styledAttrs.recycle();
    }

    public void setLabelColor(@ColorInt int color) {
        mLabelColor = color;
        refreshColors();
    }

    public void setLegends(List<String> legends) {
        // A list shorter than five leaves every text unchanged, and entries past the fifth are
        // ignored. For a list of seven, items 0 to 4 fill the labels in order.
        if (legends != null && legends.size() >= NUMBER_OF_LEGENDS) {
            for (int i = 0; i < NUMBER_OF_LEGENDS; i++) {
                textViews.get(i).setText(legends.get(i));
            }
        }

        refreshColors();
    }

    private void refreshColors() {
        for (TextView textView : textViews) {
            textView.setTextColor(mLabelColor);
        }
    }

}
