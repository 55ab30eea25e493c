package com.obladex.prometheus.common.widget.EventCircleView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon on a colored disc with a soft shadow under it; the disc takes the pressed color while
 * touched. A full-fill disc covers the whole view, otherwise it leaves room for the shadow.
 */
public class EventCircleView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mButtonColor = Color.GRAY;
    private int mButtonColorPressed = Color.GRAY;
    private boolean mFullFill = true;
    private boolean mImageOffset;
    private final float mShadowSize;

    public EventCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mShadowSize = 2 * getResources().getDisplayMetrics().density;
        mShadowPaint.setColor(0x33000000);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setButtonColor(int color) {
        mButtonColor = color;
        invalidate();
    }

    public void setButtonColorPressed(int color) {
        mButtonColorPressed = color;
        invalidate();
    }

    public void setShadowColor(int color) {
        mShadowPaint.setColor(color);
        invalidate();
    }

    public void setFullFill(boolean fullFill) {
        mFullFill = fullFill;
        invalidate();
    }

    /**
     * Moves the icon up by the shadow's size, so it sits in the middle of the disc rather than of
     * the view.
     */
    public void setIsSetImageOffset(boolean offset) {
        mImageOffset = offset;
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (!mFullFill) {
            radius -= mShadowSize;
        }
        float cy = mFullFill ? getHeight() / 2f : getHeight() / 2f - mShadowSize / 2;
        canvas.drawCircle(cx, cy + mShadowSize, radius, mShadowPaint);
        mPaint.setColor(isPressed() ? mButtonColorPressed : mButtonColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        if (mImageOffset) {
            canvas.save();
            canvas.translate(0, -mShadowSize);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
