/*
 * Draws one sleep session as a horizontal strip. The view's background is the awake color, and
 * each span of light or restful sleep is painted over it as a full-height rectangle. setModel
 * stores the session data and asks for a redraw. onDraw then turns the session's state changes
 * into x positions, scaled to the width that onSizeChanged recorded. The three colors come from
 * styled attributes with resource defaults, and the setters can replace them later.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.ui.home.uidata.TimelineItemSleepSessionData;

import java.util.List;

public class EvlariaSleepGraphView extends View {
    /**
     * Reused for every segment, so drawing allocates no rectangle.
     */
    private RectF mTmpRectF = new RectF();

    private int mLayoutWidth,
            mLayoutHeight;

    private Paint mLightSleepPaint,
            mRestfulSleepPaint;
    @ColorInt
    private int mAwakeSleepColor;
    @ColorInt
    private int mLightSleepColor;
    @ColorInt
    private int mRestfulSleepColor;

    private TimelineItemSleepSessionData mDataModel;

    public EvlariaSleepGraphView(Context context) {
        this(context, null);
    }

    public EvlariaSleepGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by index: 0, 1 and 2 give the awake, light and restful colors. Each
        // falls back to a color resource when the attribute is absent.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SleepGraphView);
        mAwakeSleepColor = array.getColor(0, ContextCompat.getColor(context, R.color.graph_sleep_awake));
        mLightSleepColor = array.getColor(1, ContextCompat.getColor(context, R.color.graph_sleep_light));
        mRestfulSleepColor = array.getColor(2, ContextCompat.getColor(context, R.color.graph_sleep_restful));
        array.recycle();

        // Awake time is never drawn; it is whatever background shows between the painted segments.
        setBackgroundColor(mAwakeSleepColor);

        mLightSleepPaint = new Paint();
        mLightSleepPaint.setStyle(Paint.Style.FILL);
        mRestfulSleepPaint = new Paint();
        mRestfulSleepPaint.setStyle(Paint.Style.FILL);
    }

    public void setAwakeSleepColor(@ColorInt int awakeSleepColor) {
        this.mAwakeSleepColor = awakeSleepColor;
        // setBackgroundColor already triggers a redraw, so no invalidate is needed here.
        setBackgroundColor(this.mAwakeSleepColor);
    }

    public void setLightSleepColor(@ColorInt int lightSleepColor) {
        this.mLightSleepColor = lightSleepColor;
        // Only stores the color; drawSleepData copies it into the paint on the next draw.
        invalidate();
    }

    public void setRestfulSleepColor(@ColorInt int restfulSleepColor) {
        this.mRestfulSleepColor = restfulSleepColor;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mLayoutWidth = w;
        mLayoutHeight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null != mDataModel) {
            drawSleepData(canvas);
        }
    }

    /**
     * Each state change is a pair of a time in seconds and a state. Every segment runs from one
     * change to the next in the earlier change's state, and the last one runs to the right edge.
     * Example: width 300 and a real sleep time of 3600 give 1/12 px per second. Changes at 1000
     * (2), 1600 (3) and 2800 (2) then draw light from 0 to 50, restful from 50 to 150 and light
     * from 150 to 300.
     */
    private void drawSleepData(Canvas canvas) {
        mLightSleepPaint.setColor(mLightSleepColor);
        mRestfulSleepPaint.setColor(mRestfulSleepColor);

        long fullDurationInSeconds = mDataModel.getRealSleepTimeInSeconds();
        float widthForEachSecond = 1f * mLayoutWidth / fullDurationInSeconds;

        List<long[]> stateChanges = mDataModel.getSleepStateChanges();
        // A null or empty list draws nothing, so the whole strip keeps the awake color.
        int stateChangeCount = null == stateChanges ? 0 : stateChanges.size();
        if (stateChangeCount == 0) {
            return;
        }

        long firstChange[] = stateChanges.get(0);
        float lastPointX = 0;
        long lastState = firstChange[1];

        for (int i = 1; i < stateChangeCount; ++i) {
            long[] change = stateChanges.get(i);
            long newState = change[1];
            // positions are measured from the first state change
            long secondsDiff = change[0] - firstChange[0];
            float currentPointX = secondsDiff * widthForEachSecond;

            drawSleepSegment(canvas, lastState, lastPointX, currentPointX);

            lastState = newState;
            lastPointX = currentPointX;
        }
        drawSleepSegment(canvas, lastState, lastPointX, mLayoutWidth);
    }

    private void drawSleepSegment(Canvas canvas, long lastState, float lastPointX, float currentPointX) {
        float lightSleepHeight = mLayoutHeight;
        float deepSleepHeight = mLayoutHeight;

        // state 2 is light sleep, state 3 is restful sleep; awake shows the background
        if (lastState == 2L) {
            mTmpRectF.set(lastPointX, 0, currentPointX, lightSleepHeight);
            canvas.drawRect(mTmpRectF, mLightSleepPaint);
        } else if (lastState == 3L) {
            mTmpRectF.set(lastPointX, 0, currentPointX, deepSleepHeight);
            canvas.drawRect(mTmpRectF, mRestfulSleepPaint);
        }
    }

    public void setModel(TimelineItemSleepSessionData model) {
        this.mDataModel = model;
        invalidate();
    }
}
