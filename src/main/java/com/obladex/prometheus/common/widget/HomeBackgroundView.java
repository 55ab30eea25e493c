/*
 * Background image view with three modes. Activity mode shows a drawable, while sleep and weight
 * modes show solid colours. init reads all three backgrounds from attributes, falling back to
 * colour resources for the two colours, then applies the current mode. Each setter stores its
 * value but changes the image only when its own mode is the one shown. A change for another mode
 * appears on the next setMode call.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obladex.prometheus.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HomeBackgroundView extends ImageView {

    /**
     * Source-retention IntDef: lint checks that annotated ints are one of the three MODE
     * constants, and nothing remains at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({MODE_ACTIVITY, MODE_SLEEP, MODE_WEIGHT})
    public @interface ModeType {

    }

    public static final int MODE_ACTIVITY = 101;
    public static final int MODE_SLEEP = 102;
    public static final int MODE_WEIGHT = 103;

    /**
     * Starts in activity mode, so init shows the activity drawable first.
     */
    @ModeType
    private int mCurrentMode = MODE_ACTIVITY;
    private Drawable mActivityBackgroundDrawable;
    @ColorInt
    private int mSleepBackgroundColor;
    @ColorInt
    private int mWeightBackgroundColor;

    public HomeBackgroundView(Context context) {
        this(context, null);
    }

    public HomeBackgroundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HomeBackgroundView);
        // The result is null when the attribute is absent, and setImageDrawable(null) then leaves
        // the view with no image in activity mode.
        mActivityBackgroundDrawable = ta.getDrawable(R.styleable.HomeBackgroundView_activityBackground);
        mSleepBackgroundColor = ta.getColor(R.styleable.HomeBackgroundView_sleepBackground, ContextCompat.getColor(context, R.color.color_sleep));
        mWeightBackgroundColor = ta.getColor(R.styleable.HomeBackgroundView_weightBackground, ContextCompat.getColor(context, R.color.color_weight));
        ta.recycle();
        // Builds the first image only once all three values have been read.
        setMode(mCurrentMode);
    }

    public void setActivityBackgroundDrawable(Drawable activityBackgroundDrawable) {
        mActivityBackgroundDrawable = activityBackgroundDrawable;
        if (mCurrentMode == MODE_ACTIVITY) {
            setImageDrawable(mActivityBackgroundDrawable);
            invalidate();
        }
    }

    public void setSleepBackgroundColor(@ColorInt int sleepBackgroundColor) {
        mSleepBackgroundColor = sleepBackgroundColor;
        if (mCurrentMode == MODE_SLEEP) {
            // Builds a fresh ColorDrawable on every call, and setMode does the same.
            setImageDrawable(new ColorDrawable(mSleepBackgroundColor));
            invalidate();
        }
    }

    public void setWeightBackgroundColor(@ColorInt int weightBackgroundColor) {
        mWeightBackgroundColor = weightBackgroundColor;
        if (mCurrentMode == MODE_WEIGHT) {
            setImageDrawable(new ColorDrawable(mWeightBackgroundColor));
            invalidate();
        }
    }

    /**
     * A value outside the three constants is still stored, and only invalidate runs, leaving the
     * previous image in place.
     */
    public void setMode(@ModeType int mode) {
        mCurrentMode = mode;
        if (mCurrentMode == MODE_ACTIVITY) {
            setImageDrawable(mActivityBackgroundDrawable);
        } else if (mCurrentMode == MODE_SLEEP) {
            setImageDrawable(new ColorDrawable(mSleepBackgroundColor));
        } else if (mCurrentMode == MODE_WEIGHT) {
            setImageDrawable(new ColorDrawable(mWeightBackgroundColor));
        }
        invalidate();
    }
}
