/*
 * Lets the user drag one child, the primary layer, leftward to peek at what lies behind it, then
 * animates it back to rest when the finger lifts. Drags up to half the width follow the finger,
 * and distance beyond that is damped. A gesture that moved the layer suppresses the click that
 * would otherwise follow it.
 */
package com.obladex.prometheus.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.obladex.prometheus.R;

public class PeekLayerView extends FrameLayout {

    /**
     * Duration of the return animation in milliseconds.
     */
    private static final int RESTORE_DURATION = 200;

    /**
     * Fraction of the view width the layer follows one-to-one.
     */
    private static final float FARTHEST = 0.5f;

    private int mPrimaryLayerId;
    private View mPrimaryLayer;

    private int mTouchSlop;
    private float mDownX;

    private boolean mSwiping;
    /**
     * Set when a swipe ends and cleared on the next down, so performClick rejects only the click
     * that ends a swipe.
     */
    private boolean mShouldIgnoreNextClick;

    private ValueAnimator mRestoreAnimator;

    public PeekLayerView(Context context) {
        this(context, null);
    }

    public PeekLayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PeekLayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.PeekLayerView, defStyleAttr, 0);
        // Index 0 of the styleable names the layer to move; construction fails when it is missing.
        mPrimaryLayerId = ta.getResourceId(0, 0);
        if (mPrimaryLayerId == 0) {
            throw new IllegalArgumentException("Please specify a primary layer.");
        }
        ta.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child exists only after inflation has added it, so the lookup happens here rather
        // than in the constructor.
        mPrimaryLayer = findViewById(mPrimaryLayerId);
    }

    @Override
    public boolean performClick() {
        if (mShouldIgnoreNextClick) {
            // Returning false swallows the click produced by the up event that ends a swipe.
            return false;
        }
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            // No break: down falls through into the move handling with dx 0, which cannot start a
            // swipe.
            case MotionEvent.ACTION_DOWN: {
                // Remember where the motion event started
                mDownX = x;
                mShouldIgnoreNextClick = false;
            }
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger has moved left; rightward movement never starts a swipe
                // and is clamped to 0 during one.
                float dx = mDownX - x;
                if (!mSwiping && dx > mTouchSlop) {
                    // Once the drag passes the touch slop, the parent is stopped from intercepting
                    // the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    cancelRestore();
                    mSwiping = true;
                }
                if (mSwiping) {
                    float farthest = FARTHEST * getWidth();
                    if (dx < 0) {
                        dx = 0;
                    } else if (dx > farthest) {
                        // Damp the part beyond the farthest point with an ease-out curve,
                        // 1 - (1 - t)^2, where t is the over-scroll relative to farthest.
                        float x1 = Math.min((dx - farthest) / farthest, 1f);
                        // Example with width 400: farthest is 200, and dx 300 gives x1 0.5, x2 0.5
                        // and dx 0.75 * 100 + 200 = 275; any dx of 400 or more caps at 300.
                        float x2 = 1 - x1;

                        // The damped over-scroll adds at most half of farthest.
                        dx = (x2 * x2 * (-1) + 1) * farthest / 2 + farthest;
                    }
                    // A negative translation moves the layer left.
                    offsetPrimaryLayer(-dx);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mSwiping) {
                    mSwiping = false;
                    mShouldIgnoreNextClick = true;
                    cancelRestore();
                    // Starts from the layer's current offset, so a restore cut short by a new
                    // swipe later resumes from wherever the layer is.
                    startRestore();
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            }
        }
        // The base handler still sees every event, so pressed state and click handling keep
        // working.
        return super.onTouchEvent(event);
    }

    private void cancelRestore() {
        if (mRestoreAnimator != null && mRestoreAnimator.isRunning()) {
            mRestoreAnimator.cancel();
        }
    }

    private void startRestore() {
        float distance = getPrimaryLayerOffset();
        // Animates from the current offset to 0 with deceleration, writing each value straight to
        // the layer.
        mRestoreAnimator = ValueAnimator.ofFloat(distance, 0);
        mRestoreAnimator.setInterpolator(new DecelerateInterpolator());
        mRestoreAnimator.setDuration(RESTORE_DURATION);
        mRestoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueanimator) {
                float translateX = (float) valueanimator.getAnimatedValue();
                mPrimaryLayer.setTranslationX(translateX);
            }
        });
        mRestoreAnimator.start();
    }

    private float getPrimaryLayerOffset() {
        return mPrimaryLayer.getTranslationX();
    }

    private void offsetPrimaryLayer(float distance) {
        mPrimaryLayer.setTranslationX(distance);
    }
}
