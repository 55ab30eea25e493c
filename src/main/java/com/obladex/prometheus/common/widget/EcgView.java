/*
 * Keeps every sample fed in but draws only the last mPointsInX as a polyline, evenly spaced, with
 * the newest at the right edge. inputAndRescale stores samples and refits the vertical scale to
 * the visible window; inputMidpoint appends without rescaling, and resetScale sets the scale by
 * hand.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A trace of the latest samples across the view, newest at the right, scaled so the samples
 * shown fill the height.
 */
public class EcgView extends View {

    private static final int DEFAULT_POINTS_IN_X = 100;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float[] mInputs = new float[0];
    private int mPointsInX = DEFAULT_POINTS_IN_X;
    private float mMax = 1;
    private float mMin = 0;

    public EcgView(Context context) {
        this(context, null);
    }

    public EcgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.RED);
    }

    /**
     * How many samples span the width.
     */
    public void setPointInX(int pointsInX) {
        // At least 2, because onDraw divides the width by pointsInX - 1.
        mPointsInX = Math.max(2, pointsInX);
        invalidate();
    }

    public void resetScale(float max, float min) {
        mMax = max;
        mMin = min;
        invalidate();
    }

    public void clear() {
        mInputs = new float[0];
        invalidate();
    }

    /**
     * All samples taken so far, oldest first.
     */
    public float[] getInputs() {
        // Returns a copy, so callers cannot alter the stored samples through it.
        return mInputs.clone();
    }

    public void inputAndRescale(float value) {
        // Appending builds an array one longer, then goes through the array overload so the scale
        // is refit.
        float[] inputs = new float[mInputs.length + 1];
        System.arraycopy(mInputs, 0, inputs, 0, mInputs.length);
        inputs[mInputs.length] = value;
        inputAndRescale(inputs);
    }

    /**
     * Replaces the samples; null clears them.
     */
    public void inputAndRescale(float[] values) {
        // The given array is kept, not copied, so later changes by the caller show in the next
        // draw.
        mInputs = values == null ? new float[0] : values;
        // Only the last mPointsInX samples set the scale; with 150 samples and 100 points across,
        // from is 50.
        int from = Math.max(0, mInputs.length - mPointsInX);
        // With no samples the previous scale is left as it was.
        if (mInputs.length > from) {
            mMax = mMin = mInputs[from];
            for (int i = from; i < mInputs.length; i++) {
                mMax = Math.max(mMax, mInputs[i]);
                mMin = Math.min(mMin, mInputs[i]);
            }
        }
        invalidate();
    }

    /**
     * Adds a flat sample in the middle of the current scale, as while no signal is read.
     */
    public void inputMidpoint() {
        float[] inputs = new float[mInputs.length + 1];
        System.arraycopy(mInputs, 0, inputs, 0, mInputs.length);
        // The midpoint comes from the current scale, which is not refit, so a run of these draws a
        // flat line through the middle.
        inputs[mInputs.length] = (mMax + mMin) / 2;
        mInputs = inputs;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int from = Math.max(0, mInputs.length - mPointsInX);
        // A line needs two points, so fewer than two visible samples draws nothing.
        if (mInputs.length - from < 2) {
            return;
        }
        float step = getWidth() / (float) (mPointsInX - 1);
        // A flat window where max equals min uses a range of 1 so the division stays finite.
        float range = mMax - mMin == 0 ? 1 : mMax - mMin;
        float inset = mPaint.getStrokeWidth();
        float height = getHeight() - 2 * inset;
        // Places the last sample on the right edge; with 10 samples, 100 points across and a 990
        // px width, step is 10 and the trace starts at x = 900.
        float startX = getWidth() - step * (mInputs.length - from - 1);
        mPath.reset();
        for (int i = from; i < mInputs.length; i++) {
            float x = startX + step * (i - from);
            // Higher values draw higher, and the stroke width is kept as a margin at top and
            // bottom so peaks are not clipped.
            float y = inset + height * (1 - (mInputs[i] - mMin) / range);
            if (i == from) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        canvas.drawPath(mPath, mPaint);
    }
}
