/*
 * Wraps the chart library's LineChartView in a RelativeLayout and plots three series against one
 * goal line: activity, sleep and weight. setGraphData is the entry point. It stores the labels,
 * goals and raw values, rescales sleep and weight onto the activity goal's scale, and computes the
 * y-axis top before updateLineChart rebuilds the chart. The selected series is drawn filled with a
 * gradient, and the other two are faded, or only weight is drawn in single-line mode. Colors come
 * from XML attributes, and tapping a point of the selected series opens a tooltip that shows the
 * unscaled value.
 */
package com.obladex.prometheus.common.widget;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;
import com.db.chart.view.XController;
import com.db.chart.view.YController;
import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.UnitConverter;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.MathUtils;
import com.obladex.prometheus.common.utils.TypefaceUtils;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

@SuppressLint("InflateParams")
public class EvlariaLineChartView extends RelativeLayout {
    private static final String TAG = "EvlariaXLineChartView";
    /**
     * Fades the tooltip in on show; exitInterpolator speeds up its shrink-and-fade on dismiss.
     */
    private final TimeInterpolator enterInterpolator = new DecelerateInterpolator(1.5f);
    private final TimeInterpolator exitInterpolator = new AccelerateInterpolator();
    private LineChartView lineChartView;
    /**
     * X-axis labels shared by every series; the tooltip code uses its length to spot the last
     * entry.
     */
    private String[] lineLabels;
    /**
     * Scaled series in the order activity, sleep, weight; null until setGraphData runs.
     */
    private List<float[]> lineValues;
    /**
     * Non-null from the moment a tooltip is shown until its dismiss animation ends, so the click
     * handlers use it as the "tooltip open" flag.
     */
    private TextView mLineTooltip;
    /**
     * Activity goal truncated to int; the threshold line is drawn at this height for every series
     * because adjustValues maps each series' goal onto it.
     */
    private int goalValue;
    /**
     * Threshold label text in the selected series' own unit, built by setGoalDisplayValue.
     */
    private String goalDisplayed;
    private String emptyText;
    // graph colors
    private int mActivityColor;
    private int mSleepColor;
    private int mWeightColor;
    private int mLabelActivityColor;
    private int mLabelSleepColor;
    private int mLabelWeightColor;
    private int mGoalActivityColor;
    private int mGoalSleepColor;
    private int mGoalWeightColor;
    private int mGridLineActivityColor;
    private int mGridLineSleepColor;
    private int mGridLineWeightColor;
    /**
     * Colors currently applied to labels, goal line and grid, copied from the per-series fields by
     * updateColors.
     */
    private int mLabelColor;
    private int mGoalColor;
    private int mGridLineColor;
    /**
     * Two entries per series: the series color at alpha 102 for the gradient top, and the same
     * color fully transparent for the bottom.
     */
    private int[] mActivityGradientColors;
    private int[] mSleepGradientColors;
    private int[] mWeightGradientColors;
    /**
     * Series colors at alpha 34, used for the lines that are not selected.
     */
    private int mActivityUnselectedColor;
    private int mSleepUnselectedColor;
    private int mWeightUnselectedColor;
    /**
     * 0 = activity, 1 = sleep, 2 = weight; chooses colors, empty text, tooltip format, goal text
     * and unit.
     */
    private int selectedLineIndex = 0;
    private float graphMaxValue;
    // Line, Goal text, Goal level dashed line
    private Paint mLineGridPaint;
    private Paint mGoalPointPaint;
    private Paint mGoalLinePaint;
    private Paint mGoalPicPaint;
    /**
     * Raw goals in each series' own unit (points, minutes, pounds); index 0 is the common scale
     * for the chart.
     */
    private double[] goals;
    /**
     * Unscaled values exactly as passed to setGraphData, read for the tooltip text.
     */
    private List<float[]> initLineValues;
    /**
     * Compared with Constants.UNIT_SYSTEM_US; any other value shows kilograms.
     */
    private int weightUnit;

    /**
     * Read at the next redraw only; when true, drawLines plots only the weight series.
     */
    private boolean mOnlyDrawWeightLine = false;
    /**
     * -1 by default; handed only to the single-line set.
     */
    private int mHighLightPoint = -1;
    private int mLabelInterval = 0;

    public EvlariaLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EvlariaLineChartView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * The layout must be inflated before findViewById can find the chart. The gradient arrays must
     * exist before calculateColors writes into them, and the paints must exist before updateColors
     * sets their colors. setUpEmptyText runs while selectedLineIndex is still 0, so the activity
     * empty text holds until setGraphData.
     */
    private void init(Context context, AttributeSet attrs) {
        mActivityGradientColors = new int[2];
        mSleepGradientColors = new int[2];
        mWeightGradientColors = new int[2];

        LayoutInflater mInflater = getLayoutInflater();
        mInflater.inflate(R.layout.misfitx_line_chart_view, this, true);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        setLayoutParams(lp);
        // The inflated layout must hold a LineChartView with this id, or the cast fails.
        lineChartView = (LineChartView) findViewById(R.id.misfitx_linechart);
        // Point taps go to lineEntryListener; other taps on the chart go to lineClickListener,
        // which only closes an open tooltip.
        lineChartView.setOnEntryClickListener(lineEntryListener);
        lineChartView.setOnClickListener(lineClickListener);

        // attrs is null when built from code; each getColor below then falls back to its color
        // resource.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EvlariaLineChartView);

        mActivityColor = ta.getColor(R.styleable.EvlariaLineChartView_activity_color,
                ContextCompat.getColor(getContext(), R.color.color_graph_line_activity));
        mSleepColor = ta.getColor(R.styleable.EvlariaLineChartView_sleep_color,
                ContextCompat.getColor(getContext(), R.color.color_graph_line_sleep));
        mWeightColor = ta.getColor(R.styleable.EvlariaLineChartView_weight_color,
                ContextCompat.getColor(getContext(), R.color.color_graph_line_weight));

        mLabelActivityColor = ta.getColor(R.styleable.EvlariaLineChartView_label_activity_color,
                ContextCompat.getColor(getContext(), R.color.color_graph_label_activity));
        mLabelSleepColor = ta.getColor(R.styleable.EvlariaLineChartView_label_sleep_color,
                ContextCompat.getColor(getContext(), R.color.color_graph_label_sleep));
        mLabelWeightColor = ta.getColor(R.styleable.EvlariaLineChartView_label_weight_color,
                ContextCompat.getColor(getContext(), R.color.color_graph_label_weight));

        mGoalActivityColor = ta.getColor(R.styleable.EvlariaLineChartView_goal_activity_color,
                ContextCompat.getColor(getContext(), R.color.color_graph_goal_activity));
        mGoalSleepColor = ta.getColor(R.styleable.EvlariaLineChartView_goal_sleep_color,
                ContextCompat.getColor(getContext(), R.color.color_graph_goal_sleep));
        mGoalWeightColor = ta.getColor(R.styleable.EvlariaLineChartView_goal_weight_color,
                ContextCompat.getColor(getContext(), R.color.color_graph_goal_weight));
        mGridLineActivityColor = ta.getColor(R.styleable.EvlariaLineChartView_grid_line_activity_color,
                ContextCompat.getColor(getContext(),R.color.color_graph_grid_line_activity));
        mGridLineSleepColor = ta.getColor(R.styleable.EvlariaLineChartView_grid_line_sleep_color,
                ContextCompat.getColor(getContext(),R.color.color_graph_grid_line_sleep));
        mGridLineWeightColor = ta.getColor(R.styleable.EvlariaLineChartView_grid_line_weight_color,
                ContextCompat.getColor(getContext(),R.color.color_graph_grid_line_weight));
        // Recycled only after every attribute has been read.
        ta.recycle();
        // Derived colors depend on the three series colors just read, so this must follow them.
        calculateColors();

        setupGridPaint();
        setupGoalLevelLinePaint();
        setupGoalTextPaint();
        setupGoalIconPaint();
        setUpEmptyText();
    }

    /**
     * Keeps each series' RGB and replaces only the alpha. For 0xFF3366CC, the gradient top becomes
     * 0x663366CC (102 = 0x66), the bottom 0x003366CC, and the unselected color 0x223366CC (34 =
     * 0x22).
     */
    private void calculateColors() {
        int ALPHA = 102;
        mActivityGradientColors[0] = Color.argb(ALPHA, Color.red(mActivityColor),
                Color.green(mActivityColor),
                Color.blue(mActivityColor));
        mActivityGradientColors[1] = Color.argb(0, Color.red(mActivityColor),
                Color.green(mActivityColor),
                Color.blue(mActivityColor));
        mSleepGradientColors[0] = Color.argb(ALPHA, Color.red(mSleepColor),
                Color.green(mSleepColor),
                Color.blue(mSleepColor)
        );
        mSleepGradientColors[1] = Color.argb(0, Color.red(mSleepColor),
                Color.green(mSleepColor),
                Color.blue(mSleepColor)
        );
        mWeightGradientColors[0] = Color.argb(ALPHA, Color.red(mWeightColor),
                Color.green(mWeightColor),
                Color.blue(mWeightColor)
        );
        mWeightGradientColors[1] = Color.argb(0, Color.red(mWeightColor),
                Color.green(mWeightColor),
                Color.blue(mWeightColor)
        );
        int ALPHA_UNSELECTED_LINE = 34;

        mActivityUnselectedColor = Color.argb(ALPHA_UNSELECTED_LINE, Color.red(mActivityColor),
                Color.green(mActivityColor),
                Color.blue(mActivityColor));
        mSleepUnselectedColor = Color.argb(ALPHA_UNSELECTED_LINE, Color.red(mSleepColor),
                Color.green(mSleepColor),
                Color.blue(mSleepColor));
        mWeightUnselectedColor = Color.argb(ALPHA_UNSELECTED_LINE, Color.red(mWeightColor),
                Color.green(mWeightColor),
                Color.blue(mWeightColor));
    }

    /**
     * Full rebuild: clears old sets, applies the selected series' colors to the shared paints,
     * adds the sets, then configures axes, threshold line and goal icon before show. With
     * lineValues null, only the axes and threshold are configured.
     */
    private void updateLineChart() {
        MLog.d(TAG, "updateLineChart");
        lineChartView.reset();

        updateColors();

        if (lineValues != null) {
            drawLines();
        }
        lineChartView.setBorderSpacing(Tools.fromDpToPx(5))
                .setHorizontalGrid(mLineGridPaint)
                .setVerticalGrid(mLineGridPaint)
                .setXAxis(false)
                .setXLabels(XController.LabelPosition.OUTSIDE)
                .setYAxis(false)
                .setYLabels(YController.LabelPosition.NONE)
                .setLabelColor(mLabelColor)
                .setAxisBorderValues(0, graphMaxValue, graphMaxValue)
                .setThresholdLine(goalValue, goalDisplayed, mGoalLinePaint, mGoalPointPaint, mGoalPicPaint, getUnitText());
        // Single-line mode uses its own goal icon and hides the goal text.
        if (mOnlyDrawWeightLine) {
            lineChartView.setGoalPicResId(R.drawable.ic_activity_graph_goal).setDrawGoalText(false);
        } else {
            lineChartView.setGoalPicResId(R.drawable.ic_summary_goal);
        }
        lineChartView.show();
    }

    /**
     * With no default case, an index outside 0..2 leaves the previous colors on the paints.
     */
    private void updateColors() {
        switch (selectedLineIndex) {
            case 0:
                mLabelColor = mLabelActivityColor;
                mGoalColor = mGoalActivityColor;
                mGridLineColor = mGridLineActivityColor;
                break;
            case 1:
                mLabelColor = mLabelSleepColor;
                mGoalColor = mGoalSleepColor;
                mGridLineColor = mGridLineSleepColor;
                break;
            case 2:
                mLabelColor = mLabelWeightColor;
                mGoalColor = mGoalWeightColor;
                mGridLineColor = mGridLineWeightColor;
                break;
        }
        mLineGridPaint.setColor(mGridLineColor);
        mGoalPointPaint.setColor(mGoalColor);
        mGoalLinePaint.setColor(mGoalColor);
        // SRC_IN keeps only the icon's shape and fills it with the goal color.
        mGoalPicPaint.setColorFilter(new PorterDuffColorFilter(mGoalColor, PorterDuff.Mode.SRC_IN));
    }

    /**
     * Any index outside 0..2 falls back to the generic "no data" string.
     */
    private void setUpEmptyText() {
        switch (selectedLineIndex) {
            case 0:
                emptyText = getResources().getString(R.string.empty_activity_text);
                break;
            case 1:
                emptyText = getResources().getString(R.string.empty_sleep_text);
                break;
            case 2:
                emptyText = getResources().getString(R.string.empty_weight_text);
                break;
            default:
                emptyText = getResources().getString(R.string.no_data);
                break;
        }
    }

    /**
     * showAnim marks the selected series. That series gets a gradient fill and 4dp dots; the
     * others get 3dp dots, the alpha flag and no fill. The caller has already picked the full or
     * faded color.
     */
    private void drawLine(boolean showAnim, float[] lineValues, @ColorInt int lineColor, int[] gradientColors) {
        LineSet lineSet = new LineSet();
        lineSet.addPoints(lineLabels, lineValues, mLabelInterval);
        lineSet.setLineThickness(Tools.fromDpToPx(2))
                .setDots(true);
        if (showAnim) {
            // selected line
            lineSet.setIsAlpha(false)
                    .setFill(true)
                    .setDotsRadius(Tools.fromDpToPx(4))
                    .setGradientFill(gradientColors)
                    .setEmptyText(emptyText);
        } else {
            // Unselected line
            lineSet.setDotsRadius(Tools.fromDpToPx(3))
                    .setIsAlpha(true)
                    .setEmptyText(emptyText);
        }
        lineSet.setDotsColor(lineColor)
                .setDotsStrokeColor(lineColor)
                .setLineColor(lineColor);

        lineChartView.addData(lineSet);
    }

    /**
     * Sets are added in series order so their set index matches selectedLineIndex, which the entry
     * listener compares. Single-line mode plots the scaled weight values as the only set.
     */
    private void drawLines() {
        if (mOnlyDrawWeightLine) {
            drawSingleLine(lineValues.get(2), mWeightColor, mWeightGradientColors);
        } else {
            boolean isActivityLineSelected = (selectedLineIndex == 0);
            drawLine(isActivityLineSelected, lineValues.get(0), isActivityLineSelected ? mActivityColor : mActivityUnselectedColor,
                    mActivityGradientColors);
            boolean isSleepLineSelected = (selectedLineIndex == 1);
            drawLine(isSleepLineSelected, lineValues.get(1), isSleepLineSelected ? mSleepColor : mSleepUnselectedColor, mSleepGradientColors);
            boolean isWeightLineSelected = (selectedLineIndex == 2);
            drawLine(isWeightLineSelected, lineValues.get(2), isWeightLineSelected ? mWeightColor : mWeightUnselectedColor, mWeightGradientColors);
        }
    }

    /**
     * Always drawn as the selected style, with a thinner 1dp line, 3dp dots and a 4dp dot at
     * mHighLightPoint.
     */
    private void drawSingleLine(float[] lineValues, @ColorInt int lineColor, int[] gradientColors) {
        LineSet lineSet = new LineSet();
        lineSet.addPoints(lineLabels, lineValues, mLabelInterval);
        lineSet.setLineThickness(Tools.fromDpToPx(1))
                .setDots(true);

        lineSet.setIsAlpha(false)
                .setFill(true)
                .setDotsRadius(Tools.fromDpToPx(3))
                .setHighLightDotRadius(Tools.fromDpToPx(4))
                .setGradientFill(gradientColors)
                .setEmptyText(emptyText)
                .setDotsColor(lineColor)
                .setDotsStrokeColor(lineColor)
                .setLineColor(lineColor)
                .setHighLightPointIndex(mHighLightPoint);

        lineChartView.addData(lineSet);
    }

    /**
     * Only stores the flag; the change shows at the next setGraphData or color setter that
     * redraws.
     */
    public void setDrawSingleLine(boolean only) {
        mOnlyDrawWeightLine = only;
    }

    private void setupGoalIconPaint() {
        mGoalPicPaint = new Paint();
        mGoalPicPaint.setAntiAlias(true);
    }

    /**
     * Holds the goal text size and typeface; it is passed as the threshold's point paint.
     */
    private void setupGoalTextPaint() {
        mGoalPointPaint = new Paint();
        int scaledSize = getResources().getDimensionPixelSize(R.dimen.goal_text_size);
        mGoalPointPaint.setTextSize(scaledSize);
        mGoalPointPaint.setTypeface(TypefaceUtils.getTypeface(getContext(), Typeface.NORMAL));
        mGoalPointPaint.setAntiAlias(true);
    }

    private void setupGoalLevelLinePaint() {
        mGoalLinePaint = new Paint();
        // Dashes 5px on and 5px off, in raw pixels rather than dp.
        mGoalLinePaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        mGoalLinePaint.setStyle(Paint.Style.STROKE);
        mGoalLinePaint.setAntiAlias(true);
        mGoalLinePaint.setStrokeWidth(Tools.fromDpToPx(0.75f));
    }

    private void setupGridPaint() {
        mLineGridPaint = new Paint();
        mLineGridPaint.setStyle(Paint.Style.FILL);
        mLineGridPaint.setAntiAlias(true);
    }

    /**
     * Opens a tooltip only when none is open and the tapped point belongs to the selected set, or
     * to any set in single-line mode. Any tap while one is open just dismisses it, so reaching
     * another point takes two taps. A tap on a faded series with nothing open does nothing.
     */
    private final OnEntryClickListener lineEntryListener = new OnEntryClickListener() {

        @Override
        public void onClick(int setIndex, int entryIndex, Rect rect) {
            if (mLineTooltip == null && (setIndex == selectedLineIndex || mOnlyDrawWeightLine)) {
                showLineTooltip(entryIndex, rect);
            } else if (mLineTooltip != null) {
                dismissLineTooltip();
            }
        }
    };

    /**
     * Listen for region tap.
     */
    private final OnClickListener lineClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLineTooltip != null) {
                dismissLineTooltip();
            }
        }
    };

    /**
     * Builds a 60x40dp tooltip centred on the point and raised 23dp. At density 2 with the point
     * centre at (200, 300), leftMargin = 200 - 60 = 140 and topMargin = 300 - 40 - 46 = 214. It
     * starts transparent and fades in over 150 ms.
     */
    private void showLineTooltip(int entryIndex, Rect rect) {
        // Inflated without a parent, which the class-level InflateParams suppression covers;
        // lineChartView.showTooltip attaches it.
        mLineTooltip = (TextView) getLayoutInflater().inflate(R.layout.circular_tooltip, null);

        displayTipByPosition(entryIndex, rect);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Tools.fromDpToPx(60),
                (int) Tools.fromDpToPx(40));
        layoutParams.leftMargin = rect.centerX() - layoutParams.width / 2;
        layoutParams.topMargin = rect.centerY() - layoutParams.height / 2 - (int) Tools.fromDpToPx(23);
        mLineTooltip.setLayoutParams(layoutParams);

        mLineTooltip.setAlpha(0f);
        mLineTooltip.animate().setDuration(150).alpha(1).setInterpolator(enterInterpolator);

        lineChartView.showTooltip(mLineTooltip);
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_home_graph_point_clicked");
    }

    /**
     * Text comes from initLineValues, so it shows real units rather than the scaled heights.
     * Activity shows whole points, and sleep shows minutes as hours and minutes. An index outside
     * 0..2 leaves the tooltip with no text and its layout's background.
     */
    private void displayTipByPosition(int entryIndex, Rect rect) {
        switch (selectedLineIndex) {
            case 0:
                mLineTooltip.setText(Integer.toString((int) initLineValues.get(0)[entryIndex]) + "pts");
                displayActivityTipByPosition(entryIndex, rect);
                break;
            case 1: {
                long minutes = (long) initLineValues.get(1)[entryIndex];
                mLineTooltip.setText(DateUtil.convertMinutesToHoursAndMinutes(minutes));
                displaySleepTipByPosition(entryIndex, rect);
                break;
            }
            case 2:
                mLineTooltip.setText(getDisplayWeightValueString(entryIndex));
                displayWeightTipByPosition(entryIndex, rect);
                break;
        }
    }

    /**
     * Stored weight is in pounds, shown directly for the US system or converted to kilograms
     * otherwise, each rounded half-up to one decimal. For example, 150.25 becomes "150.3lbs".
     */
    private String getDisplayWeightValueString(int entryIndex) {
        double weight = initLineValues.get(2)[entryIndex];
        return weightUnit == Constants.UNIT_SYSTEM_US ?
                MathUtils.roundStr(weight, 1, RoundingMode.HALF_UP) + "lbs" :
                MathUtils.roundStr(UnitConverter.convertPoundToKg(weight), 1, RoundingMode.HALF_UP) + "kg";
    }

    /**
     * The first entry gets the left-edge background, the last (lineLabels.length - 1) the
     * right-edge one, and every other entry the middle one; the activity and weight variants below
     * follow the same rule.
     */
    private void displaySleepTipByPosition(int entryIndex, Rect rect) {
        if (entryIndex == 0) {
            mLineTooltip.setBackgroundDrawable(getResources().getDrawable(R.drawable.sleep_week_tip_left));
        } else if (entryIndex == lineLabels.length - 1) {
            mLineTooltip.setBackgroundDrawable(getResources().getDrawable(R.drawable.sleep_week_tip_right));
        } else {
            mLineTooltip.setBackgroundDrawable(getResources().getDrawable(R.drawable.sleep_week_tip));
        }
    }

    private void displayActivityTipByPosition(int entryIndex, Rect rect) {
        if (entryIndex == 0) {
            mLineTooltip.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_week_tip_left));
        } else if (entryIndex == lineLabels.length - 1) {
            mLineTooltip.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_week_tip_right));
        } else {
            mLineTooltip.setBackgroundDrawable(getResources().getDrawable(R.drawable.activity_week_tip));
        }
    }

    private void displayWeightTipByPosition(int entryIndex, Rect rect) {
        if (entryIndex == 0) {
            mLineTooltip.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_weight_tip_bg_left));
        } else if (entryIndex == lineLabels.length - 1) {
            mLineTooltip.setBackgroundDrawable(getResources().getDrawable(R.drawable
                    .ic_weight_tip_bg_right));
        } else {
            mLineTooltip.setBackgroundDrawable(getResources().getDrawable(R.drawable
                    .ic_weight_tip_bg_middle));
        }
    }

    /**
     * Passes screen coordinates to the chart so a tap can be triggered from outside this view.
     */
    public void externalClickLineChartView(int xPos, int yPos) {
        lineChartView.externalClick(xPos, yPos);
    }

    /**
     * Shrinks and fades over 100 ms. The field is cleared only in the end action, so during the
     * animation the listeners still see a tooltip and a tap there dismisses again instead of
     * opening a new one.
     */
    public void dismissLineTooltip() {

        if (mLineTooltip != null) {
            mLineTooltip.animate()
                    .setDuration(100)
                    .scaleX(0)
                    .scaleY(0)
                    .alpha(0)
                    .setInterpolator(exitInterpolator)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            lineChartView.removeView(mLineTooltip);
                            mLineTooltip = null;
                        }
                    });
        }
    }

    private LayoutInflater getLayoutInflater() {
        return (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Expects goals to have at least three entries and mLineValues at least three arrays. Because
     * adjustValues walks the sleep array's length and indexes weight with the same index, the
     * weight array must be at least that long. selectedIndex and weightUnit are stored before the
     * goal text is built. Scaled values must exist before buildGraphFactors, and the empty text
     * must be set before the redraw reads it.
     */
    public void setGraphData(String[] labels, int labelInterval, List<float[]> mLineValues, double[] goals, int selectedIndex, int weightUnit) {
        MLog.d(TAG, "set graph data, selected index " + selectedIndex);
        this.selectedLineIndex = selectedIndex;
        lineLabels = labels;
        this.weightUnit = weightUnit;
        // Truncates, so an activity goal of 999.9 places the line at 999.
        goalValue = (int)goals[0];
        this.goals = goals;
        setGoalDisplayValue(this.goals);
        initLineValues = mLineValues;
        lineValues = adjustValues(mLineValues, goals);
        mLabelInterval = labelInterval;
        buildGraphFactors();
        setUpEmptyText();
        updateLineChart();
    }

    /**
     * Leaves goalDisplayed unchanged for an index outside 0..2.
     */
    private void setGoalDisplayValue(double[] goals) {
        switch (selectedLineIndex) {
            case 0:
                goalDisplayed = String.valueOf(goalValue);
                break;
            case 1:
                // The cast binds before the division, so a 450-minute goal gives 450 / 60 = 7
                // whole hours.
                goalDisplayed = String.valueOf((int)goals[1]/60);
                break;
            case 2:
                if (weightUnit == Constants.UNIT_SYSTEM_US) {
                    goalDisplayed = MathUtils.roundStr(goals[2], 1, RoundingMode.HALF_UP);
                } else {
                    // The weight goal is held in pounds and converted for metric display, then
                    // rounded half-up to one decimal.
                    goalDisplayed = MathUtils.roundStr(UnitConverter.convertPoundToKg(goals[2]), 1, RoundingMode.HALF_UP);
                }
                break;
        }
    }

    /**
     * Recomputes all derived colors but redraws only when data exists and activity is selected.
     * Otherwise the new colors appear at the next redraw; the other color setters follow the same
     * rule without recomputing.
     */
    public void setActivityColor(@ColorInt int activityColor) {
        mActivityColor = activityColor;
        calculateColors();
        if (isLineValuesInitialized() && selectedLineIndex == 0) {
            updateLineChart();
        }
    }

    public void setSleepColor(@ColorInt int sleepColor) {
        mSleepColor = sleepColor;
        calculateColors();
        if (isLineValuesInitialized() && selectedLineIndex == 1) {
            updateLineChart();
        }
    }

    public void setWeightColor(@ColorInt int weightColor) {
        mWeightColor = weightColor;
        calculateColors();
        if (isLineValuesInitialized() && selectedLineIndex == 2) {
            updateLineChart();
        }
    }

    public void setLabelActivityColor(@ColorInt int labelColor) {
        mLabelActivityColor = labelColor;
        if (isLineValuesInitialized() && selectedLineIndex == 0) {
            updateLineChart();
        }
    }

    public void setLabelSleepColor(@ColorInt int labelColor) {
        mLabelSleepColor = labelColor;
        if (isLineValuesInitialized() && selectedLineIndex == 1) {
            updateLineChart();
        }
    }

    public void setLabelWeightColor(@ColorInt int labelColor) {
        mLabelWeightColor = labelColor;
        if (isLineValuesInitialized() && selectedLineIndex == 2) {
            updateLineChart();
        }
    }

    public void setGoalActivityColor(@ColorInt int goalColor) {
        mGoalActivityColor = goalColor;
        if (isLineValuesInitialized() && selectedLineIndex == 0) {
            updateLineChart();
        }
    }

    public void setGoalSleepColor(@ColorInt int goalColor) {
        mGoalSleepColor = goalColor;
        if (isLineValuesInitialized() && selectedLineIndex == 1) {
            updateLineChart();
        }
    }

    public void setGoalWeightColor(@ColorInt int goalColor) {
        mGoalWeightColor = goalColor;
        if (isLineValuesInitialized() && selectedLineIndex == 2) {
            updateLineChart();
        }
    }

    public void setGridLineActivityColor(@ColorInt int gridLineColor) {
        mGridLineActivityColor = gridLineColor;
        if (isLineValuesInitialized() && selectedLineIndex == 0) {
            updateLineChart();
        }
    }

    public void setGridLineSleepColor(@ColorInt int gridLineColor) {
        mGridLineSleepColor = gridLineColor;
        if (isLineValuesInitialized() && selectedLineIndex == 1) {
            updateLineChart();
        }
    }

    public void setGridLineWeightColor(@ColorInt int gridLineColor) {
        mGridLineWeightColor = gridLineColor;
        if (isLineValuesInitialized() && selectedLineIndex == 2) {
            updateLineChart();
        }
    }

    /**
     * True only after setGraphData has supplied a non-empty list.
     */
    private boolean isLineValuesInitialized() {
        return lineValues != null && lineValues.size() != 0;
    }

    /**
     * Hides the chart and drops an attached tooltip at once, without the dismiss animation. A
     * tooltip with no parent keeps the field set.
     */
    public void reset() {
        lineChartView.hide();
        if (mLineTooltip != null) {
            if (mLineTooltip.getParent() != null) {
                lineChartView.removeView(mLineTooltip);
                mLineTooltip = null;
            }
        }
    }

    /**
     * Starts at goal × 4/3 + 1 so the goal line sits at most at three quarters of the height, then
     * raises the top to the largest scaled value, truncated to int. With goals[0] = 1000 the start
     * is 1334.33, and a value of 1500.7 lifts it to 1500. An empty series array makes
     * Collections.max throw NoSuchElementException.
     */
    private void buildGraphFactors() {
        graphMaxValue = (float) (goals[0] * (4.0/3.0) + 1);

        for (float[] fs : lineValues) {
            // Boxes the primitive array so Collections.max can read it; missing points stored as
            // -1 never raise the maximum.
            List<Float> b = Arrays.asList(ArrayUtils.toObject(fs));
            graphMaxValue = Math.max(graphMaxValue, Collections.max(b).intValue());
        }

        MLog.i(TAG, "graphMaxValue : " + graphMaxValue + "goals[0] " + goals[0] + "goals[1]" + goals[1]);
        MLog.i(TAG, "lineValues size is : " + lineValues.size());
    }

    /**
     * Activity passes through as the same array. Sleep is multiplied by goals[0] / goals[1] and
     * weight by goals[0] / goals[2], so each goal lands at the activity goal's height, and -1
     * markers for missing points are kept as they are. With goals {1000, 480, 160}, 360 sleep
     * minutes become 750 and 176 pounds becomes 1100. A zero goal makes the double scale infinite
     * rather than throwing.
     */
    private List<float[]> adjustValues(
            List<float[]> mLineValues, double[] goals) {
        List<float[]> adjustValues = new ArrayList<float[]>(mLineValues.size());
        adjustValues.add(mLineValues.get(0));

        float[] currentValuesSleep = new float[mLineValues.get(1).length];
        float[] currentValuesWeight = new float[mLineValues.get(2).length];

        double transferScale1 = goals[0] / goals[1];
        double transferScale2 = goals[0] / goals[2];
        for (int j = 0; j < mLineValues.get(1).length; j++) {

            if (mLineValues.get(1)[j] != -1) {
                currentValuesSleep[j] = (float) (mLineValues.get(1)[j] * transferScale1);
            } else {
                currentValuesSleep[j] = -1;
            }
            if (mLineValues.get(2)[j] != -1) {
                currentValuesWeight[j] = (float) (mLineValues.get(2)[j]
                        * transferScale2);
            } else {
                currentValuesWeight[j] = -1;
            }
        }

        adjustValues.add(currentValuesSleep);
        adjustValues.add(currentValuesWeight);
        return adjustValues;
    }

    /**
     * Any index other than 1 or 2 falls through to points.
     */
    private String getUnitText() {
        String s = null;
        switch (selectedLineIndex) {
            case 0:
            default:
                s = "pts";
                break;
            case 1:
                s = "hrs";
                break;
            case 2:
                s = weightUnit == Constants.UNIT_SYSTEM_US ? "lbs" : "kg";
                break;
        }
        return s;
    }

    /**
     * Clears the chart's data but, unlike reset, does not hide it or touch the tooltip.
     */
    public void resetLineChartView() {
        lineChartView.reset();
    }

    /**
     * Relies on layout params already being present, which init sets.
     */
    public void setLayoutHeight(int layoutHeight) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = layoutHeight;
        setLayoutParams(layoutParams);
    }

    /**
     * Only stored; it takes effect the next time the single weight line is drawn.
     */
    public void setHighLightPoint(int highLightPoint) {
        mHighLightPoint = highLightPoint;
    }
}
