/*
 * Draws a row of dots from XML attributes (count, selected and unselected colours, margin,
 * radius), with the dot at the selected position in the selected colour. onMeasure sizes the view
 * to fit the row exactly and onDraw places each dot with the same spacing, so the two formulas
 * must change together. setSelectedDot stores the index and triggers a redraw.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obladex.prometheus.R;

public class ViewPagerDotIndicator extends View {
    private static final int DEFAULT_DOT_COUNT = 0;
    private static final int DEFAULT_DOT_MARGIN = 8;
    private static final int DEFAULT_DOT_RADIUS = 8;


    private int  dotCount;
    private int mSelectedColor;
    private int mUnSelectedColor;
    private int mDotMargin;
    private int mDotRadius;

    private Paint mSelectDotPaint;
    private Paint mUnSelectDotPaint;
    private int mCurrentSelectedDot;

    public ViewPagerDotIndicator(Context context) {
        super(context);
    }

    public ViewPagerDotIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ViewPagerDotIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The requested measure specs are ignored.
        int height = mDotRadius * 2;
        // Example: 3 dots with radius 8 and margin 8 give height 16 and width 3×16 + 8×2 = 64.
        int width = dotCount * height + mDotMargin * (dotCount - 1);
        setMeasuredDimension(width,height);
    }

    private void init(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ViewPagerDotIndicator,
                0, 0);

        try {
            dotCount = typedArray.getInt(0, DEFAULT_DOT_COUNT);
            mSelectedColor = typedArray.getColor(1, Color.TRANSPARENT);
            mUnSelectedColor = typedArray.getColor(2, Color.TRANSPARENT);
            // The defaults are raw pixel counts, not dp.
            mDotMargin = typedArray.getDimensionPixelSize(3, DEFAULT_DOT_MARGIN);
            mDotRadius = typedArray.getDimensionPixelSize(4, DEFAULT_DOT_RADIUS);
            initPaint();
        } finally {
            // Recycled in finally so the array is released even if reading an attribute throws.
            typedArray.recycle();
        }
    }

    private void initPaint() {
        mSelectDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectDotPaint.setColor(mSelectedColor);

        mUnSelectDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mUnSelectDotPaint.setColor(mUnSelectedColor);
    }

    public void setSelectedDot(int position) {
        // A position outside 0 to dotCount-1 matches no dot, so every dot is drawn unselected.
        mCurrentSelectedDot = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i=0; i<dotCount; ++i) {
            // The centre is i × (2r + margin) + r; with radius 8 and margin 8 the third dot (i =
            // 2) sits at 56 and fills the last 16 pixels of the 64-wide view.
            float centerX = i * (2 * mDotRadius) + mDotMargin * i + mDotRadius;
            float centerY = mDotRadius;
            if (i == mCurrentSelectedDot) {
                canvas.drawCircle(centerX , centerY, mDotRadius, mSelectDotPaint);
            } else {
                canvas.drawCircle(centerX, centerY, mDotRadius, mUnSelectDotPaint);
            }
        }
    }
}
