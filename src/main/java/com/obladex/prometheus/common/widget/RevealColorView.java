/*
 * Draws one filled circle whose center and radius are driven by a ValueAnimator. reveal grows it
 * from a start radius to the distance of the farthest corner, and hide shrinks it from the current
 * radius to an end radius. A new animation cancels any running one, and the color starts as the
 * theme primary.
 */
package com.obladex.prometheus.common.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.ThemeUtils;

/**
 * Floods itself with the toolbar color in a circle growing from a point, and takes it back the
 * same way.
 */
public class RevealColorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    /**
     * The running animation, kept so a new reveal or hide can cancel it.
     */
    private ValueAnimator mAnimator;

    public RevealColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(ThemeUtils.getThemeAttrColor(context, R.attr.colorPrimary));
    }

    public void setRevealColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    /**
     * Grows the circle from startRadius at (x, y) until it covers the view.
     */
    public void reveal(int x, int y, int startRadius, long duration, Animator.AnimatorListener listener) {
        animateRadius(x, y, startRadius, coveringRadius(x, y), duration, listener);
    }

    /**
     * Shrinks the circle towards (x, y) down to endRadius.
     */
    public void hide(int x, int y, int endRadius, long duration, Animator.AnimatorListener listener) {
        // Starts from wherever the last animation left the radius, so hiding mid-reveal shrinks
        // from the partial size.
        animateRadius(x, y, mRadius, endRadius, duration, listener);
    }

    private float coveringRadius(int x, int y) {
        // The farthest corner decides; in a 400 by 300 view from (100, 100) that is (400, 300),
        // giving hypot(300, 200), about 360.6.
        float dx = Math.max(x, getWidth() - x), dy = Math.max(y, getHeight() - y);
        return (float) Math.hypot(dx, dy);
    }

    private void animateRadius(int x, int y, float from, float to, long duration, Animator.AnimatorListener listener) {
        if (mAnimator != null) {
            // A running animation that is cancelled still tells its listener of cancel and end, so
            // end handlers run for the replaced animation too.
            mAnimator.cancel();
        }
        // The center moves at once, before the first frame of the new animation.
        mCenterX = x;
        mCenterY = y;
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRadius = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (listener != null) {
            mAnimator.addListener(listener);
        }
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative radius draws nothing, so a fully hidden circle leaves the view
        // transparent.
        if (mRadius > 0) {
            canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        }
    }
}
