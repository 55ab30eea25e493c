/*
 * Horizontal bar that fills from the left edge in proportion to a value within a range.
 * setRangeValues sets the bounds, which default to 0 and 100. setAbsoluteCurrentValue turns a
 * value into a fraction from 0 to 1 and stores it. onDraw fills that fraction of the current
 * width. Because the fraction is computed when the value is set, the range must be set first.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;

import com.obladex.prometheus.R;

public class LeaderBoardProgressBar extends View {

    private static final float DEFAULT_MINIMUM = 0f;
    private static final float DEFAULT_MAXIMUM = 100f;

    private Paint mPaint;

    private float absoluteMinValuePrim = DEFAULT_MINIMUM;
    private float absoluteMaxValuePrim = DEFAULT_MAXIMUM;

    private float mNormalizedCurrentValue;

    public LeaderBoardProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public LeaderBoardProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LeaderBoardProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LeaderBoardProgressBar);
        int progressColor = ta.getColor(R.styleable.LeaderBoardProgressBar_progressColor, context.getResources().getColor(R.color.leadboardinfo_bar_gray));
        ta.recycle();

        mPaint = new Paint();
        mPaint.setColor(progressColor);
    }

    public void setProgressColor(@ColorInt int progressColor) {
        mPaint.setColor(progressColor);
        invalidate();
    }

    /**
     * Stores the bounds only. The stored fraction and the display stay as they are until
     * setAbsoluteCurrentValue is called again.
     */
    public void setRangeValues(int minValue, int maxValue) {
        absoluteMinValuePrim = minValue;
        absoluteMaxValuePrim = maxValue;
    }

    public void setAbsoluteCurrentValue(float absoluteCurrentValue) {
        // Clamps to the range 0 to 1. With a range of 0 to 100, a value of 150 gives 1.5, which
        // becomes 1, and −20 becomes 0.
        mNormalizedCurrentValue = Math.max(0f, Math.min(1f, normalizeValue(absoluteCurrentValue)));
        invalidate();
    }

    private float normalizeValue(float value) {
        // With min 20 and max 70, a value of 45 gives 25 / 50 = 0.5. Equal bounds return 0 rather
        // than dividing by zero, so the bar draws empty.
        double normalizedValue = 0f != (absoluteMaxValuePrim - absoluteMinValuePrim) ? (value - absoluteMinValuePrim) / (absoluteMaxValuePrim - absoluteMinValuePrim) : 0f;
        return (float) normalizedValue;
    }

    private int normalizedValueToPixels(float normalizedCord) {
        // Truncates toward zero: 0.5 on a 333 px width gives 166 px.
        return (int) (getWidth() * normalizedCord);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int pixelProgress = normalizedValueToPixels(mNormalizedCurrentValue);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int pixelProgress = normalizedValueToPixels(mNormalizedCurrentValue);
        // Fills the full height from x = 0. At a fraction of 0 the rectangle has zero width.
        canvas.drawRect(0, 0, pixelProgress, getHeight(), mPaint);
    }
}
