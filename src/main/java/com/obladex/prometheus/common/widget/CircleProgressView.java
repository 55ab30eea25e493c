/*
 * Draws a progress ring by compositing bitmaps in an offscreen layer. The tinted progress bitmap
 * is drawn first, the unreached wedge is cut out, and a background bitmap chosen by type is drawn
 * beneath what is left. setProgress sets the cut angle and the tint, and onSizeChanged fixes a
 * square target area centred horizontally. Drawables from resources are shared between instances
 * through a static cache of weak references keyed by drawable id.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.obladex.prometheus.R;

import java.lang.ref.WeakReference;

public class CircleProgressView extends View {
	/**
	 * On an Android canvas 0 degrees points to 3 o'clock, so -90 starts the arc at 12 o'clock.
	 */
	private static final short START_ANGLE = -90;

	private static PorterDuffXfermode XFERMODE_DST_OUT = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
	private static PorterDuffXfermode XFERODE_DST_OVER = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
	/**
	 * The cache is shared by all instances; weak references let the bitmaps be collected once no
	 * view holds them.
	 */
	private static SparseArray<WeakReference<Bitmap>> sBitmapCache = new SparseArray<>();

    private int mPadding;

    private int mActivityColor;
    private int mSleepColor;

    private int mCircleSize;
    /**
     * A sweep in degrees from 0 down to -360 that covers the part of the ring not yet reached.
     */
    private int mLackingAngle;

    private Paint mPaint;

    /**
     * SRC_IN keeps the bitmap's alpha but replaces its color; the starting color is 0 until
     * setProgress or a color setter for the current type replaces the filter.
     */
    private PorterDuffColorFilter mProgressColorFilter = new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_IN);

    // 0 = activity, 1 = sleep
    private int mProgressType = 0;

    @DrawableRes
    private int mActivitySourceDrawableId;
    private Bitmap mActivitySourceBitmap;

    @DrawableRes
    private int mActivityBackgroundDrawableId;
    private Bitmap mActivityBackgroundBitmap;
    
    @DrawableRes
    private int mSleepBackgroundDrawableId;
    private Bitmap mSleepBackgroundBitmap;

    private Rect mSrcRect = new Rect();
    private Rect mDstRect = new Rect();

    private RectF mDesRectF = new RectF();

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPadding = getResources().getDimensionPixelSize(R.dimen.padding8);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);
        mPaint.setColor(Color.BLACK);

        // Styleable values are read by index: 0 and 1 are colors, 2 to 4 are drawables.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);

        mActivityColor = ta.getColor(0, ContextCompat.getColor(getContext(), R.color.color_activity));
        mSleepColor = ta.getColor(1, ContextCompat.getColor(getContext(), R.color.color_sleep_progress));

        mActivitySourceDrawableId = ta.getResourceId(4, R.drawable.circle_progress);
        mActivitySourceBitmap = getBitmap(getContext(), mActivitySourceDrawableId);

        mActivityBackgroundDrawableId = ta.getResourceId(2, R.drawable.circle_progress_activity_background);
        mActivityBackgroundBitmap = getBitmap(getContext(), mActivityBackgroundDrawableId);

        mSleepBackgroundDrawableId = ta.getResourceId(3, R.drawable.circle_progress_activity_background);
        mSleepBackgroundBitmap = getBitmap(getContext(), mSleepBackgroundDrawableId);

        ta.recycle();
    }

    /**
     * Only the bitmap is drawn; the id is stored alongside it.
     */
    public void setProgressDrawable(@DrawableRes int drawableId, Bitmap drawableBitmap) {
    	mActivitySourceDrawableId = drawableId;
    	mActivitySourceBitmap = drawableBitmap;
        invalidate();
    }
    
    public void setActivityBackgroundDrawable(@DrawableRes int drawableId, Bitmap drawableBitmap) {
    	mActivityBackgroundDrawableId = drawableId;
    	mActivityBackgroundBitmap = drawableBitmap;
        invalidate();
    }
    
    public void setSleepBackgroundDrawable(@DrawableRes int drawableId, Bitmap drawableBitmap) {
    	mSleepBackgroundDrawableId = drawableId;
    	mSleepBackgroundBitmap = drawableBitmap;
        invalidate();
    }

    private Bitmap getBitmap(Context context, @DrawableRes int drawableId) {
        WeakReference<Bitmap> bitmapRef = sBitmapCache.get(drawableId);
        // The drawable is loaded again when there is no entry or the earlier bitmap has been
        // collected.
        if (bitmapRef == null || bitmapRef.get() == null) {
			Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(context, drawableId)).getBitmap();
        	bitmapRef = new WeakReference<>(bitmap);
            sBitmapCache.put(drawableId, bitmapRef);
        }

        return bitmapRef.get();
    }

	public void setActivityColor(int activityColor) {
        mActivityColor = activityColor;

        // The filter is rebuilt only when activity is shown; otherwise the new color applies at
        // the next setProgress.
        if (mProgressType == 0) {
            mProgressColorFilter = new PorterDuffColorFilter(mActivityColor, PorterDuff.Mode.SRC_IN);
        }

        invalidate();
	}

	public void setSleepColor(int sleepColor) {
        mSleepColor = sleepColor;

        if (mProgressType == 1) {
            mProgressColorFilter = new PorterDuffColorFilter(mSleepColor, PorterDuff.Mode.SRC_IN);
		}
        invalidate();
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The circle's size comes from the height less padding on both sides, and it is centred
        // across the width: with w 300, h 200 and padding 16, the size is 168 and left is 66.
        if (w > mPadding * 2 && h > mPadding * 2) {
            mCircleSize = h - mPadding * 2;
            int left = (getWidth() - mCircleSize) / 2;
            mDstRect.set(left, mPadding, left + mCircleSize, mPadding + mCircleSize);
            mDesRectF.set(left, mPadding, left + mCircleSize, mPadding + mCircleSize);
        } else {
            // A zero size makes onDraw skip all drawing.
            mCircleSize = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mCircleSize > 0) {
            // The layer is limited to the circle's bounds, so the blend modes below act only on
            // the ring and not on what lies behind the view.
            int saveCount = canvas.saveLayer(mDesRectF, null, Canvas.ALL_SAVE_FLAG);

            mPaint.setColorFilter(mProgressColorFilter);
            mSrcRect.set(0, 0, mActivitySourceBitmap.getWidth(), mActivitySourceBitmap.getHeight());
            canvas.drawBitmap(mActivitySourceBitmap, mSrcRect, mDstRect, mPaint);

            // Cut away the part of the ring that is not reached yet
            mPaint.setColorFilter(null);
            mPaint.setXfermode(XFERMODE_DST_OUT);
            // With useCenter true this draws a wedge, and the negative sweep runs
            // counter-clockwise from the top; at 25% the sweep is -270, which clears everything
            // except the top-right quarter.
            canvas.drawArc(mDesRectF, START_ANGLE, mLackingAngle, true, mPaint);

            // DST_OVER paints the background only beneath pixels already present, so it shows
            // through the cut wedge and transparent areas.
            mPaint.setXfermode(XFERODE_DST_OVER);
            Bitmap backgroundBitmap;
            if (mProgressType == 0) {
            	backgroundBitmap = mActivityBackgroundBitmap;
			} else {
				backgroundBitmap = mSleepBackgroundBitmap;
			}
            mSrcRect.set(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            canvas.drawBitmap(backgroundBitmap, mSrcRect, mDstRect, mPaint);

            // The paint is reused on every draw, so the blend mode is reset before the layer is
            // merged.
            mPaint.setXfermode(null);
            canvas.restoreToCount(saveCount);
        }
    }

    public void setProgress(int progress, int goal, int sessionType) {
    	// Negative progress counts as 0 and a negative goal as 1000; a goal of 0 is passed on and
    	// treated as complete.
    	final int progressVaule = progress >= 0 ? progress : 0;
    	final int goalValue = goal >= 0 ? goal : 1000;
        mLackingAngle = getLackingAngle(progressVaule, goalValue);

        mProgressType = sessionType;
        // Any type other than 0 uses the sleep color, which matches the background choice in
        // onDraw.
        final int drawableColor = mProgressType == 0 ? mActivityColor : mSleepColor;
        mProgressColorFilter = new PorterDuffColorFilter(drawableColor, PorterDuff.Mode.SRC_IN);

        invalidate();
    }

    private int getLackingAngle(int progress, int goal) {
        // The percent uses integer division, so 300 of 1200 gives 25 and the result is (1 - 0.25)
        // * -360 = -270; progress at or past the goal gives 0, and progress 0 gives -360, which
        // removes the whole ring.
        final int drawingProgress = progress <= 0 ? 0 : (goal <= 0 || progress >= goal) ? 100 : progress * 100 / goal;
        return (int) ((1 - (drawingProgress / 100f)) * -360f);
    }
}
