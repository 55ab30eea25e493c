/*
 * Renders one smoothed, gradient-filled line chart with a dashed threshold line inside an inflated
 * LineChartView. The constructors inflate the layout, build the grid and threshold paints, and
 * load the gradient colours and the empty-data text. Nothing is drawn until setGraphData stores
 * the labels, values, colours and limits and calls updateLineChart. That method clears the chart,
 * adds a LineSet built from the stored fields when values exist, applies the axis, grid and
 * threshold settings, and then shows the chart. reset hides the chart again.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;
import com.db.chart.view.XController;
import com.db.chart.view.YController;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.MLog;

public class DriveChartView extends RelativeLayout {

    private static final String TAG = DriveChartView.class.getSimpleName();
    /**
     * The horizontal and vertical grid share this paint. setGraphData gives it the same colour as
     * the threshold paint, so the grid and the threshold line match once data is set.
     */
    private Paint mChartGridLinePaint;

    private TextView mLineTooltip;
    private Paint mThresholdLinePaint;
    private String mEmptyText;
    private int mLabelInterval;
    private String[] mLineLabels;
    private int mLineColorResId;
    private int mLabelColorResId;
    private float[] mLineValues;
    private float mGraphThresholdValue;
    private float mGraphMaxValue;
    private LayoutInflater mLayoutInflater;
    /**
     * Seven slots, filled in order from gradient_color_blue1 to gradient_color_blue7 by
     * setupVariables and passed to the line set as its gradient fill.
     */
    private int[] mGradientColors = new int[7];
    private LineChartView lineChartView;

    public DriveChartView(Context context) {
        super(context);
        init(context, null);
    }

    public DriveChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mLayoutInflater = LayoutInflater.from(context);
        // Attaching the inflated layout to this view makes the chart a child, which lets the
        // findViewById below find misfitx_linechart.
        mLayoutInflater.inflate(R.layout.misfitx_line_chart_view, this, true);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams
                .MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        lineChartView = (LineChartView) findViewById(R.id.misfitx_linechart);
        setupGridPaint();
        setupThresholdPaint();

        setupVariables();
    }

    private void setupGridPaint() {
        mChartGridLinePaint = new Paint();
        mChartGridLinePaint.setColor(Color.WHITE);
        // The width is given in dp and converted to pixels, so 0.75dp becomes 1.5px on a screen
        // with density 2.
        mChartGridLinePaint.setStrokeWidth(Tools.fromDpToPx(0.75f));
        mChartGridLinePaint.setStyle(Paint.Style.FILL);
        mChartGridLinePaint.setAntiAlias(true);
    }

    private void setupThresholdPaint() {
        mThresholdLinePaint = new Paint();
        mThresholdLinePaint.setColor(Color.WHITE);
        // The intervals are in pixels: 5px drawn, then 5px skipped, starting at phase 0.
        mThresholdLinePaint.setPathEffect(new DashPathEffect(new float[] { 5f, 5f }, 0));
        mThresholdLinePaint.setStyle(Paint.Style.STROKE);
        mThresholdLinePaint.setAntiAlias(true);
        mThresholdLinePaint.setStrokeWidth(Tools.fromDpToPx(0.75f));
    }

    /**
     * Each colour argument is a resource id resolved through getResources, so it must name a
     * colour resource. topValue becomes the upper bound of the y axis, and thresholdValue sets the
     * height of the dashed line.
     */
    public void setGraphData(String[] graphLabels, int labelColorResId, int labelInterval,
                             float[] graphValues, int lineColorResId, float thresholdValue,
                             int thresholdLineColorResId, float topValue) {
        MLog.d(TAG, "set graph data for drive");
        mLineLabels = graphLabels;
        mLabelColorResId = labelColorResId;
        mLineColorResId = lineColorResId;
        mLineValues = graphValues;
        mGraphThresholdValue = thresholdValue;
        mChartGridLinePaint.setColor(getResources().getColor(thresholdLineColorResId));
        mThresholdLinePaint.setColor(getResources().getColor(thresholdLineColorResId));
        mGraphMaxValue = topValue;
        mLabelInterval = labelInterval;
        // Reloads the gradient colours and the empty-data text from resources before the chart is
        // rebuilt.
        setupVariables();

        updateLineChart();
    }

    private void setupVariables() {
        mGradientColors[0] = getResources().getColor(R.color.gradient_color_blue1);
        mGradientColors[1] = getResources().getColor(R.color.gradient_color_blue2);
        mGradientColors[2] = getResources().getColor(R.color.gradient_color_blue3);
        mGradientColors[3] = getResources().getColor(R.color.gradient_color_blue4);
        mGradientColors[4] = getResources().getColor(R.color.gradient_color_blue5);
        mGradientColors[5] = getResources().getColor(R.color.gradient_color_blue6);
        mGradientColors[6] = getResources().getColor(R.color.gradient_color_blue7);
        mEmptyText = getResources().getString(R.string.empty_g_force_data_text);
    }

    private void updateLineChart() {
        MLog.d(TAG, "updateLineChart");
        // Clearing first drops the previous line set, so repeated calls replace the data instead
        // of stacking lines.
        lineChartView.reset();
        // With null values no line set is added, but the grid, axes and threshold are still
        // configured and the chart is still shown.
        if (mLineValues != null) {
            setupLineSet();
        }

        // Label colour and axis bounds come from fields that setGraphData has just stored, which
        // is why this runs only after them.
        lineChartView.setBorderSpacing(Tools.fromDpToPx(5))
                .setHorizontalGrid(mChartGridLinePaint)
                .setVerticalGrid(mChartGridLinePaint)
                .setDrawGridLineWhenLableEmpty(false)
                .setXAxis(false)
                .setXLabels(XController.LabelPosition.OUTSIDE)
                .setYAxis(false)
                .setLabelColor(getResources().getColor(mLabelColorResId))
                .setYLabels(YController.LabelPosition.NONE)
                .setAxisBorderValues(0, mGraphMaxValue, mGraphMaxValue)
                .setThresholdLine(mGraphThresholdValue, "", mThresholdLinePaint, null, null, "");

        lineChartView.show();
    }

    /**
     * Builds the single data set from the stored fields. Labels, values and the label interval go
     * to addPoints together, and the empty-data text is attached to the set.
     */
    private void setupLineSet() {
        int lineColor = getResources().getColor(mLineColorResId);
        LineSet lineSet = new LineSet();
        lineSet.addPoints(mLineLabels, mLineValues, mLabelInterval);
        lineSet.setIsAlpha(false)
                .setSmooth(true)
                .setLineColor(lineColor)
                .setLineThickness(Tools.fromDpToPx(1))
                .setDots(false)
                .setGradientFill(mGradientColors)
                .setEmptyText(mEmptyText);

        lineChartView.addData(lineSet);
    }

    /**
     * Hides the chart without clearing its data; a later setGraphData rebuilds it and shows it
     * again.
     */
    public void reset() {
        lineChartView.hide();

        if (mLineTooltip != null && mLineTooltip.getParent() != null) {
            lineChartView.removeView(mLineTooltip);
            mLineTooltip = null;
        }
    }
}
