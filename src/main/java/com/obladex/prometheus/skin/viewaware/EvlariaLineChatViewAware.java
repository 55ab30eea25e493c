/*
 * Drives all twelve line chart colors from one table. obtainAttributes walks COLOR_ATTRS in order
 * and registers each attribute with either the layout's color or the table's default. applyColor
 * maps each attribute key back to its setter on EvlariaLineChartView. Because every default is a
 * color resource, all twelve colors are re-applied on each skin change whether or not the layout
 * sets them. Adding a color takes both a table row and a matching case, because a row without a
 * case would be resolved and then dropped.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.EvlariaLineChartView;

/**
 * Skin support for EvlariaLineChartView: the line, label, goal and grid line colors of the
 * activity, sleep and weight charts.
 */
@BindView(EvlariaLineChartView.class)
public class EvlariaLineChatViewAware extends ColorAttrsAware<EvlariaLineChartView> {

    /**
     * Each attribute with the color the view uses when a layout leaves it out.
     */
    private static final int[][] COLOR_ATTRS = {
            {R.attr.activity_color, R.color.color_graph_line_activity},
            {R.attr.sleep_color, R.color.color_graph_line_sleep},
            {R.attr.weight_color, R.color.color_graph_line_weight},
            {R.attr.label_activity_color, R.color.color_graph_label_activity},
            {R.attr.label_sleep_color, R.color.color_graph_label_sleep},
            {R.attr.label_weight_color, R.color.color_graph_label_weight},
            {R.attr.goal_activity_color, R.color.color_graph_goal_activity},
            {R.attr.goal_sleep_color, R.color.color_graph_goal_sleep},
            {R.attr.goal_weight_color, R.color.color_graph_goal_weight},
            {R.attr.grid_line_activity_color, R.color.color_graph_grid_line_activity},
            {R.attr.grid_line_sleep_color, R.color.color_graph_grid_line_sleep},
            {R.attr.grid_line_weight_color, R.color.color_graph_grid_line_weight},
    };

    @Override
    public void obtainAttributes(Context context, EvlariaLineChartView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        // Each row is {attribute, default color}. For example, row five registers the layout's
        // label_sleep_color resource if it is set, and otherwise R.color.color_graph_label_sleep.
        for (int[] colorAttr : COLOR_ATTRS) {
            addColorAttr(context, attrs, colorAttr[0], colorAttr[1]);
        }
    }

    @Override
    protected void applyColor(EvlariaLineChartView view, int key, int color) {
        // The switch has no default, so a key without a case does nothing. Keys only come from
        // COLOR_ATTRS, so each row needs its case here.
        switch (key) {
            case R.attr.activity_color:
                view.setActivityColor(color);
                break;
            case R.attr.sleep_color:
                view.setSleepColor(color);
                break;
            case R.attr.weight_color:
                view.setWeightColor(color);
                break;
            case R.attr.label_activity_color:
                view.setLabelActivityColor(color);
                break;
            case R.attr.label_sleep_color:
                view.setLabelSleepColor(color);
                break;
            case R.attr.label_weight_color:
                view.setLabelWeightColor(color);
                break;
            case R.attr.goal_activity_color:
                view.setGoalActivityColor(color);
                break;
            case R.attr.goal_sleep_color:
                view.setGoalSleepColor(color);
                break;
            case R.attr.goal_weight_color:
                view.setGoalWeightColor(color);
                break;
            case R.attr.grid_line_activity_color:
                view.setGridLineActivityColor(color);
                break;
            case R.attr.grid_line_sleep_color:
                view.setGridLineSleepColor(color);
                break;
            case R.attr.grid_line_weight_color:
                view.setGridLineWeightColor(color);
                break;
        }
    }
}
