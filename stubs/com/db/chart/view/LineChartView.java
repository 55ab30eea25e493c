// A stand-in for the chart library the app was written against (a modified williamchart, not
// served): a line chart drawing its sets between the axis border values, with grid lines, x labels
// and a goal line, that tells which point a tap hit. Tooltips are shown as its child views.
package com.db.chart.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.db.chart.Tools;
import com.db.chart.listener.OnEntryClickListener;
import com.db.chart.model.LineSet;

import java.util.ArrayList;
import java.util.List;

public class LineChartView extends RelativeLayout {

    private static final float LABEL_TEXT_SIZE_DP = 12;
    /**
     * A tap this close to a point, across and up or down, hits it.
     */
    private static final float TOUCH_REACH_DP = 16;

    private final List<LineSet> mSets = new ArrayList<>();
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArea = new RectF();
    private OnEntryClickListener mEntryListener;
    private boolean mShown;
    private float mBorderSpacing;
    private Paint mHorizontalGridPaint;
    private Paint mVerticalGridPaint;
    private boolean mDrawGridLineWhenLabelEmpty = true;
    private boolean mXAxis = true;
    private boolean mYAxis = true;
    private XController.LabelPosition mXLabels;
    private int mLabelColor;
    private float mMinValue;
    private float mMaxValue;
    private float mStep;
    private float mThresholdValue;
    private String mThresholdText;
    private Paint mThresholdLinePaint;
    private Paint mThresholdTextPaint;
    private Paint mThresholdPicPaint;
    private String mThresholdUnit;
    private int mGoalPicResId;
    private boolean mDrawGoalText = true;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mLabelPaint.setTextSize(Tools.fromDpToPx(LABEL_TEXT_SIZE_DP));
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnEntryClickListener(OnEntryClickListener listener) {
        mEntryListener = listener;
    }

    public void addData(LineSet set) {
        mSets.add(set);
    }

    /**
     * Drops the sets and the goal line; the goal text is drawn again by default.
     */
    public void reset() {
        mSets.clear();
        mThresholdLinePaint = null;
        mGoalPicResId = 0;
        mDrawGoalText = true;
        invalidate();
    }

    public void show() {
        mShown = true;
        invalidate();
    }

    public void hide() {
        mShown = false;
        invalidate();
    }

    /**
     * The space between the view's edges and the chart area.
     */
    public LineChartView setBorderSpacing(float spacing) {
        mBorderSpacing = spacing;
        return this;
    }

    /**
     * A line at each step of the y axis.
     */
    public LineChartView setHorizontalGrid(Paint paint) {
        mHorizontalGridPaint = paint;
        return this;
    }

    /**
     * A line at each point.
     */
    public LineChartView setVerticalGrid(Paint paint) {
        mVerticalGridPaint = paint;
        return this;
    }

    public LineChartView setDrawGridLineWhenLableEmpty(boolean draw) {
        mDrawGridLineWhenLabelEmpty = draw;
        return this;
    }

    public LineChartView setXAxis(boolean draw) {
        mXAxis = draw;
        return this;
    }

    public LineChartView setYAxis(boolean draw) {
        mYAxis = draw;
        return this;
    }

    public LineChartView setXLabels(XController.LabelPosition position) {
        mXLabels = position;
        return this;
    }

    /**
     * This chart draws no y labels, the only position the app uses.
     */
    public LineChartView setYLabels(YController.LabelPosition position) {
        return this;
    }

    /**
     * The colour of the labels and the axes.
     */
    public LineChartView setLabelColor(int color) {
        mLabelColor = color;
        return this;
    }

    public LineChartView setAxisBorderValues(float minValue, float maxValue, float step) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mStep = step;
        return this;
    }

    /**
     * A goal line across the chart at value, drawn with linePaint, with the goal picture (drawn
     * with picPaint) at its left end and "text unit" above it in textPaint; a null paint leaves its
     * part out.
     */
    public void setThresholdLine(float value, String text, Paint linePaint, Paint textPaint,
                                 Paint picPaint, String unit) {
        mThresholdValue = value;
        mThresholdText = text;
        mThresholdLinePaint = linePaint;
        mThresholdTextPaint = textPaint;
        mThresholdPicPaint = picPaint;
        mThresholdUnit = unit;
    }

    public LineChartView setGoalPicResId(int resId) {
        mGoalPicResId = resId;
        return this;
    }

    public void setDrawGoalText(boolean draw) {
        mDrawGoalText = draw;
    }

    /**
     * The tooltip comes with its RelativeLayout.LayoutParams placing it.
     */
    public void showTooltip(View tooltip) {
        addView(tooltip);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            externalClick((int) event.getX(), (int) event.getY());
        }
        return true;
    }

    /**
     * A tap at (x, y): the point it hits goes to the OnEntryClickListener, with the set's index in
     * the order added; a tap on no point is a click on the view.
     */
    public void externalClick(int x, int y) {
        if (mShown && mEntryListener != null) {
            layoutArea();
            float reach = Tools.fromDpToPx(TOUCH_REACH_DP);
            // The sets drawn on top first: the faint ones lie beneath.
            for (boolean alpha : new boolean[]{false, true}) {
                for (int s = 0; s < mSets.size(); s++) {
                    LineSet set = mSets.get(s);
                    if (set.isAlpha() != alpha) {
                        continue;
                    }
                    float[] xs = xs(set);
                    float[] ys = ys(set);
                    for (int e = 0; e < ys.length; e++) {
                        if (Math.abs(x - xs[e]) <= reach && Math.abs(y - ys[e]) <= reach) {
                            mEntryListener.onClick(s, e, new Rect((int) (xs[e] - reach),
                                    (int) (ys[e] - reach), (int) (xs[e] + reach), (int) (ys[e] + reach)));
                            return;
                        }
                    }
                }
            }
        }
        performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mShown) {
            return;
        }
        layoutArea();
        mLabelPaint.setColor(mLabelColor);
        if (mHorizontalGridPaint != null) {
            for (int i = 0; i <= (mMaxValue - mMinValue) / mStep; i++) {
                float y = y(mMinValue + i * mStep);
                canvas.drawLine(mArea.left, y, mArea.right, y, mHorizontalGridPaint);
            }
        }
        if (!mSets.isEmpty()) {
            String[] labels = mSets.get(0).getLabels();
            float[] xs = xs(mSets.get(0));
            for (int i = 0; i < labels.length; i++) {
                if (mVerticalGridPaint != null && (mDrawGridLineWhenLabelEmpty || !labels[i].isEmpty())) {
                    canvas.drawLine(xs[i], mArea.top, xs[i], mArea.bottom, mVerticalGridPaint);
                }
                if (mXLabels == XController.LabelPosition.OUTSIDE) {
                    // Kept inside the view at both ends.
                    float half = mLabelPaint.measureText(labels[i]) / 2;
                    float x = Math.max(half, Math.min(getWidth() - half, xs[i]));
                    canvas.drawText(labels[i], x, getHeight() - getPaddingBottom()
                            - mLabelPaint.descent(), mLabelPaint);
                }
            }
        }
        if (mXAxis) {
            canvas.drawLine(mArea.left, mArea.bottom, mArea.right, mArea.bottom, mLabelPaint);
        }
        if (mYAxis) {
            canvas.drawLine(mArea.left, mArea.top, mArea.left, mArea.bottom, mLabelPaint);
        }
        if (mThresholdLinePaint != null) {
            drawThreshold(canvas);
        }
        for (boolean alpha : new boolean[]{true, false}) {
            for (LineSet set : mSets) {
                if (set.isAlpha() == alpha) {
                    set.draw(canvas, xs(set), ys(set), mArea, mLabelPaint);
                }
            }
        }
    }

    private void drawThreshold(Canvas canvas) {
        float y = y(mThresholdValue);
        canvas.drawLine(mArea.left, y, mArea.right, y, mThresholdLinePaint);
        float textX = mArea.left;
        if (mGoalPicResId != 0 && mThresholdPicPaint != null) {
            Drawable drawable = ContextCompat.getDrawable(getContext(), mGoalPicResId);
            Bitmap picture = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, picture.getWidth(), picture.getHeight());
            drawable.draw(new Canvas(picture));
            canvas.drawBitmap(picture, getPaddingLeft(), y - picture.getHeight() / 2f, mThresholdPicPaint);
            textX = getPaddingLeft() + picture.getWidth() + mBorderSpacing;
        }
        if (mDrawGoalText && mThresholdTextPaint != null) {
            canvas.drawText(mThresholdText + " " + mThresholdUnit, textX,
                    y - mThresholdTextPaint.descent() - mBorderSpacing, mThresholdTextPaint);
        }
    }

    /**
     * The chart area: inside the border spacing, above the x labels.
     */
    private void layoutArea() {
        float labels = mXLabels == XController.LabelPosition.OUTSIDE ? mLabelPaint.getFontSpacing() : 0;
        mArea.set(getPaddingLeft() + mBorderSpacing, getPaddingTop() + mBorderSpacing,
                getWidth() - getPaddingRight() - mBorderSpacing,
                getHeight() - getPaddingBottom() - mBorderSpacing - labels);
    }

    private float y(float value) {
        return mArea.bottom - (value - mMinValue) / (mMaxValue - mMinValue) * mArea.height();
    }

    /**
     * The points spread evenly from the area's left to its right edge; a single one in the middle.
     */
    private float[] xs(LineSet set) {
        float[] xs = new float[set.getValues().length];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = xs.length == 1 ? mArea.centerX() : mArea.left + i * mArea.width() / (xs.length - 1);
        }
        return xs;
    }

    /**
     * NaN where a point has no value.
     */
    private float[] ys(LineSet set) {
        float[] values = set.getValues();
        float[] ys = new float[values.length];
        for (int i = 0; i < ys.length; i++) {
            ys[i] = set.hasValue(i) ? y(values[i]) : Float.NaN;
        }
        return ys;
    }
}
