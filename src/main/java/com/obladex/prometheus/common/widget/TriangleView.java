package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled triangle pointing up, as wide as the view: the notch joining a card to its content.
 */
public class TriangleView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        mPath.moveTo(0, getHeight());
        mPath.lineTo(getWidth() / 2f, 0);
        mPath.lineTo(getWidth(), getHeight());
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
