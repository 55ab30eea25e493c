package com.obladex.prometheus.common.widget.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.rangeBars.RangeBar;

/**
 * A weight goal picker: the current weight is the middle of the bar, marked with a dot and its
 * text, and the thumb carries the goal's label and text.
 */
public class WeightGoalRangeBar extends RangeBar {

    private final Paint mCurrentWeightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mCurrentWeightText = "";

    public WeightGoalRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCurrentWeightPaint.setColor(Color.GRAY);
        mCurrentWeightPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mCurrentWeightPaint.setTextAlign(Paint.Align.CENTER);
        setBarType(2);
    }

    public void setGoalText(String goalText) {
        setThumbLabels(getContext().getString(R.string.goal), goalText);
    }

    public void setCurrentWeightText(String currentWeightText) {
        mCurrentWeightText = currentWeightText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(mCurrentWeightText, getWidth() / 2f, mCurrentWeightPaint.getTextSize(), mCurrentWeightPaint);
    }
}
