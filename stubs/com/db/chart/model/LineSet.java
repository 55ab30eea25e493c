// A stand-in for the chart library the app was written against (a modified williamchart, not
// served): one line of a LineChartView, its points, labels and style, and how it is drawn.
package com.db.chart.model;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

public class LineSet {

    /**
     * A value of -1 marks a day without a value: it gets no dot and the line goes on to the next
     * point.
     */
    private static final float NO_VALUE = -1;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] mLabels;
    private float[] mValues;
    private float mLineThickness;
    private int mLineColor = Color.BLACK;
    private boolean mSmooth;
    private boolean mDots;
    private float mDotsRadius;
    private int mDotsColor;
    private int mDotsStrokeColor;
    private float mHighLightDotRadius;
    private int mHighLightPointIndex = -1;
    private boolean mAlpha;
    private boolean mFill;
    private int[] mGradientColors;
    private String mEmptyText;

    /**
     * Every labelInterval-th label is kept, from the first; the others are left empty.
     */
    public void addPoints(String[] labels, float[] values, int labelInterval) {
        mLabels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            mLabels[i] = i % labelInterval == 0 ? labels[i] : "";
        }
        mValues = values;
    }

    public String[] getLabels() {
        return mLabels;
    }

    public float[] getValues() {
        return mValues;
    }

    public boolean hasValue(int index) {
        return mValues[index] != NO_VALUE;
    }

    public LineSet setLineThickness(float thickness) {
        mLineThickness = thickness;
        return this;
    }

    public LineSet setLineColor(int color) {
        mLineColor = color;
        return this;
    }

    /**
     * A smooth line runs between points in curves that are flat at each point, so it never
     * overshoots them.
     */
    public LineSet setSmooth(boolean smooth) {
        mSmooth = smooth;
        return this;
    }

    public LineSet setDots(boolean dots) {
        mDots = dots;
        return this;
    }

    public LineSet setDotsRadius(float radius) {
        mDotsRadius = radius;
        return this;
    }

    public LineSet setDotsColor(int color) {
        mDotsColor = color;
        return this;
    }

    public LineSet setDotsStrokeColor(int color) {
        mDotsStrokeColor = color;
        return this;
    }

    public LineSet setHighLightDotRadius(float radius) {
        mHighLightDotRadius = radius;
        return this;
    }

    /**
     * The point drawn with the highlight radius; -1 for none.
     */
    public void setHighLightPointIndex(int index) {
        mHighLightPointIndex = index;
    }

    /**
     * A faint set is drawn beneath the others, which take a tap first.
     */
    public LineSet setIsAlpha(boolean alpha) {
        mAlpha = alpha;
        return this;
    }

    public boolean isAlpha() {
        return mAlpha;
    }

    public LineSet setFill(boolean fill) {
        mFill = fill;
        return this;
    }

    /**
     * Fills the area below the line with these colours, from the chart's top to its bottom.
     */
    public LineSet setGradientFill(int[] colors) {
        mGradientColors = colors;
        mFill = true;
        return this;
    }

    /**
     * Shown in the middle of the chart, in the line colour, when the set has no value; a faint set
     * shows none.
     */
    public LineSet setEmptyText(String text) {
        mEmptyText = text;
        return this;
    }

    /**
     * ys holds NaN where a point has no value. textPaint draws the empty text.
     */
    public void draw(Canvas canvas, float[] xs, float[] ys, RectF area, Paint textPaint) {
        Path line = new Path();
        int first = -1;
        int last = -1;
        for (int i = 0; i < ys.length; i++) {
            if (Float.isNaN(ys[i])) {
                continue;
            }
            if (first < 0) {
                first = i;
                line.moveTo(xs[i], ys[i]);
            } else if (mSmooth) {
                float middle = (xs[last] + xs[i]) / 2;
                line.cubicTo(middle, ys[last], middle, ys[i], xs[i], ys[i]);
            } else {
                line.lineTo(xs[i], ys[i]);
            }
            last = i;
        }
        if (first < 0) {
            if (mEmptyText != null && !mAlpha) {
                textPaint.setColor(mLineColor);
                canvas.drawText(mEmptyText, area.centerX(), area.centerY(), textPaint);
            }
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        if (mFill && mGradientColors != null) {
            Path fill = new Path(line);
            fill.lineTo(xs[last], area.bottom);
            fill.lineTo(xs[first], area.bottom);
            fill.close();
            mPaint.setShader(new LinearGradient(0, area.top, 0, area.bottom, mGradientColors, null,
                    Shader.TileMode.CLAMP));
            canvas.drawPath(fill, mPaint);
            mPaint.setShader(null);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mLineThickness);
        mPaint.setColor(mLineColor);
        canvas.drawPath(line, mPaint);
        if (!mDots) {
            return;
        }
        for (int i = first; i <= last; i++) {
            if (Float.isNaN(ys[i])) {
                continue;
            }
            float radius = i == mHighLightPointIndex ? mHighLightDotRadius : mDotsRadius;
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mDotsColor);
            canvas.drawCircle(xs[i], ys[i], radius, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(mDotsStrokeColor);
            canvas.drawCircle(xs[i], ys[i], radius, mPaint);
        }
    }
}
