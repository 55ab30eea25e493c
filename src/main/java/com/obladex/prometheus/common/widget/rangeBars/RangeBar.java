package com.obladex.prometheus.common.widget.rangeBars;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.ThemeUtils;

/**
 * A bar of evenly spaced ticks with a thumb the user drags from tick to tick; the thumb snaps to
 * the nearest tick when let go. Ticks stand for the values min to max ("progress"), or for the
 * indices 0 to tickCount - 1. The bar keeps a left index as well, which the user cannot move, so
 * it serves as a single-value picker.
 */
public class RangeBar extends View {

    public interface OnRangeBarChangeListener {
        void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex);
    }

    public interface ProgressChangedListener {
        void onProgressChanged(RangeBar rangeBar, int progress);
    }

    private static final int DEFAULT_TICK_COUNT = 7;
    private static final float TICK_HEIGHT_DP = 12;
    private static final float BAR_WEIGHT_PX = 4;
    private static final float THUMB_RADIUS_DP = 10;

    private int mMin = 0;
    private int mMax = DEFAULT_TICK_COUNT - 1;
    private int mLeftIndex;
    private int mRightIndex;
    private int mBarType;
    private final int mColor;
    private String mThumbTitle = "";
    private String mThumbText = "";
    private Bar mBar;
    private Thumb mThumb;
    private OnRangeBarChangeListener mRangeBarChangeListener;
    private ProgressChangedListener mProgressChangedListener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColor = ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mRangeBarChangeListener = listener;
    }

    public void setProgressChangedListener(ProgressChangedListener listener) {
        mProgressChangedListener = listener;
    }

    public void setMin(int min) {
        mMin = min;
        onRangeChanged();
    }

    public void setMax(int max) {
        mMax = max;
        onRangeChanged();
    }

    protected int getMin() {
        return mMin;
    }

    protected int getMax() {
        return mMax;
    }

    private void onRangeChanged() {
        mRightIndex = clampIndex(mRightIndex);
        mLeftIndex = clampIndex(mLeftIndex);
        rebuild();
    }

    private int clampIndex(int index) {
        return Math.max(0, Math.min(mMax - mMin, index));
    }

    public void setProgress(int progress) {
        mRightIndex = clampIndex(progress - mMin);
        placeThumb();
    }

    public int getProgress() {
        return mMin + mRightIndex;
    }

    public void setThumbIndices(int leftIndex, int rightIndex) {
        mLeftIndex = clampIndex(leftIndex);
        mRightIndex = clampIndex(rightIndex);
        placeThumb();
    }

    /**
     * Moves the thumb to the index and tells the listeners, as if the user had picked it.
     */
    public void setCurrentValue(int index) {
        mRightIndex = clampIndex(index);
        placeThumb();
        notifyChanged();
    }

    /**
     * 0 and 1 draw the average and suggestion marks, 2 the current-weight dot and the thumb's
     * labels.
     */
    protected void setBarType(int barType) {
        mBarType = barType;
        rebuild();
    }

    /**
     * X of a value's tick, for the marks drawn on the bar.
     */
    protected float getValueX(int value) {
        float left = getPaddingSide();
        float length = getWidth() - 2 * left;
        int segments = Math.max(1, mMax - mMin);
        return left + length * (Math.max(mMin, Math.min(mMax, value)) - mMin) / segments;
    }

    private float getPaddingSide() {
        return Math.max(getPaddingLeft(), THUMB_RADIUS_DP * 2 * getResources().getDisplayMetrics().density);
    }

    /** Average mark's value; below min means none. */
    protected int getAverageValue() {
        return Integer.MIN_VALUE;
    }

    /** Suggestion mark's value; below min means none. */
    protected int getSuggestionValue() {
        return Integer.MIN_VALUE;
    }

    /**
     * The title and text that bar type 2 draws under the thumb.
     */
    protected void setThumbLabels(String title, String text) {
        mThumbTitle = title;
        mThumbText = text;
        rebuild();
    }

    protected void rebuild() {
        if (getWidth() == 0) {
            return;
        }
        Context context = getContext();
        float left = getPaddingSide();
        float y = getHeight() / 2f;
        int average = getAverageValue(), suggestion = getSuggestionValue();
        mBar = new Bar(context, left, y, getWidth() - 2 * left, Math.max(2, mMax - mMin + 1), TICK_HEIGHT_DP,
                BAR_WEIGHT_PX, mColor, getValueX(average), getValueX(suggestion), THUMB_RADIUS_DP);
        mBar.setBarType(context, mBarType);
        mBar.setEnableAvg(mBarType == 2 || average >= mMin);
        mBar.setEnableSuggestion(mBarType != 2 && suggestion >= mMin);
        mBar.setDrawTick(mBarType == 0);
        mBar.setTickColor(mColor);
        mThumb = new Thumb(context, y, mColor, mColor, THUMB_RADIUS_DP, R.drawable.range_bar_thumb,
                R.drawable.range_bar_thumb);
        mThumb.setmBarType(mBarType);
        if (mBarType == 2) {
            mThumb.setmTitleString(mThumbTitle);
            mThumb.setmSubString(mThumbText);
            mThumb.setmSubStringColor(mColor);
            mThumb.initPaints(context, BAR_WEIGHT_PX, TICK_HEIGHT_DP);
        }
        placeThumb();
    }

    private void placeThumb() {
        if (mThumb != null) {
            mThumb.setX(getValueX(mMin + mRightIndex));
        }
        invalidate();
    }

    private void notifyChanged() {
        if (mRangeBarChangeListener != null) {
            mRangeBarChangeListener.onIndexChangeListener(this, mLeftIndex, mRightIndex);
        }
        if (mProgressChangedListener != null) {
            mProgressChangedListener.onProgressChanged(this, getProgress());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuild();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBar != null) {
            mBar.draw(canvas);
            mThumb.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mBar == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mThumb.isInTargetZone(x, event.getY()) && !mBar.isInTargetZone(x, event.getY(), mThumb.getTargetRadius())) {
                    return false;
                }
                mThumb.press();
                getParent().requestDisallowInterceptTouchEvent(true);
                dragTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragTo(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mThumb.release();
                getParent().requestDisallowInterceptTouchEvent(false);
                placeThumb();
                return true;
            default:
                return false;
        }
    }

    /**
     * Follows the finger along the bar; the value changes as the nearest tick does.
     */
    private void dragTo(float x) {
        mThumb.setX(Math.max(mBar.getLeftX(), Math.min(mBar.getRightX(), x)));
        int index = clampIndex(mBar.getNearestTickIndex(mThumb));
        if (index != mRightIndex) {
            mRightIndex = index;
            notifyChanged();
        }
        invalidate();
    }
}
