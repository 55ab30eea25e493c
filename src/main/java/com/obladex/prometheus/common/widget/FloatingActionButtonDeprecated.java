/*
 * Paints its own round button: a translucent dark disc shifted down by the shadow size, the button
 * disc in the theme accent color over it, then the image on top through ImageButton's drawing.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.ThemeUtils;

/**
 * A round button in the accent color with a shadow of a set size under it.
 */
public class FloatingActionButtonDeprecated extends ImageButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mShadowSize;

    public FloatingActionButtonDeprecated(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The background is cleared so only the painted discs show behind the icon.
        setBackground(null);
        mPaint.setColor(ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent));
        mShadowPaint.setColor(0x33000000);
    }

    public void setButtonColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    public void setmShadowSize(int shadowSize) {
        mShadowSize = shadowSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        // The radius shrinks by the shadow size and the center moves up by half of it, so the
        // shifted shadow still fits; a 100 px square with a 4 px shadow gives radius 46 at y 48,
        // with the shadow at y 52.
        float radius = Math.min(getWidth(), getHeight()) / 2f - mShadowSize;
        float cy = getHeight() / 2f - mShadowSize / 2f;
        canvas.drawCircle(cx, cy + mShadowSize, radius, mShadowPaint);
        canvas.drawCircle(cx, cy, radius, mPaint);
        super.onDraw(canvas);
    }
}
