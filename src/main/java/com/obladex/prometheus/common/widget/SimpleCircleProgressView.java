/*
 * Draws a square ring gauge centered in the view. The ring fills clockwise from the top in
 * proportion to progress, in either the activity or the sleep color, and the unfilled part shows
 * in a background ring color. An inner filled disc with a percentage label can also be drawn.
 * setProgressData turns a value and goal into a whole percentage, the label text and a negative
 * sweep angle, then picks the ring color by mode. onSizeChanged precomputes the rectangles and
 * text baseline that onDraw uses. Until setProgressData is called with one of the two mode
 * constants, the ring color stays 0, which is fully transparent.
 */
package com.obladex.prometheus.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.TypefaceUtils;

/**
 * simple version of progress view
 */
public class SimpleCircleProgressView extends View {

    /**
     * Android measures angles clockwise from three o'clock, so -90 starts the arcs at twelve
     * o'clock.
     */
    private static final short START_ANGLE = -90;

    /**
     * Ring thickness in pixels. It is also the inset for the inner disc, and half of it is the
     * inset for the ring's path.
     */
    private static final float CIRCLE_STROKE = 5.0f;

    private Paint mFillPaint;
    private Paint mCirclePaint;

    private Paint mTextPaint;
    private String mProgressText;
    private int mProgressTxtColor;
    private float mProgressTextSize;

    // Paint for clip the big rect
    private Paint mClipPaint;

    private int mProgressCircleColor;
    private int mProgressCircleActivityColor;
    private int mProgressCircleSleepColor;
    private int mCircleBackgroundColor;
    private int mBackgroundColor;
    private int mCircleSize;
    private int mLackingAngle;
    private boolean mShouldShowProgressText;
    private int mCurrentMode;

    private RectF mDstRectF = new RectF();
    private RectF mCircleRectF = new RectF();
    private RectF mFillRectF = new RectF();

    private Point mTextPosition = new Point();

    private static PorterDuffXfermode XFERMODE_DST_OUT = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    private static PorterDuffXfermode XFERODE_DST_OVER = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);

    public static final int MODE_ACTIVITY = 101;
    public static final int MODE_SLEEP = 102;

    public SimpleCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SimpleCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SimpleCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by index, so 0 through 7 must follow the declaration order of the
        // SimpleCircleProgressView styleable.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.SimpleCircleProgressView);

        mProgressCircleActivityColor = t.getColor(0,
                ContextCompat.getColor(getContext(), R.color.color_activity));

        mProgressCircleSleepColor = t.getColor(1,
                ContextCompat.getColor(getContext(), R.color.color_sleep));

        mCircleBackgroundColor = t.getColor(2,
                ContextCompat.getColor(getContext(), R.color.story_grey));

        mBackgroundColor = t.getColor(3, ContextCompat
                .getColor(getContext(), R.color.transparent));

        mProgressTxtColor = t.getColor(4,
                ContextCompat.getColor(getContext(), R.color.secondaryText));
        // This label is replaced by the computed percentage on every setProgressData call.
        mProgressText = t.getString(5);
        // The default 14 is used as a raw pixel value and is not scaled for screen density.
        mProgressTextSize = t.getDimension(6, 14);

        mShouldShowProgressText = t.getBoolean(7, true);

        t.recycle();

        // Progress ring paint
        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStrokeWidth(CIRCLE_STROKE);

        // Paint for clip the big rect
        mClipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mClipPaint.setColor(Color.BLACK);
        // DST_OUT with an opaque color erases whatever the paint covers inside the offscreen
        // layer.
        mClipPaint.setXfermode(XFERMODE_DST_OUT);

        // Background of progress view
        mFillPaint = new Paint();
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setAntiAlias(true);
        // Placeholder only: drawOval sets the fill color to mBackgroundColor before every draw.
        mFillPaint.setColor(getResources().getColor(R.color.white));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // drawProgressText replaces this color with mProgressTxtColor on each draw.
        mTextPaint.setColor(getResources().getColor(R.color.misfitx_text_black_1));
        mTextPaint.setTextSize(mProgressTextSize);
        mTextPaint.setTypeface(TypefaceUtils.getTypeface(context, 0));
    }

    public void setActivityColor(@ColorInt int color) {
        mProgressCircleActivityColor = color;
        // In the other mode the new color is only stored, and it takes effect when setProgressData
        // next selects activity mode.
        if (mCurrentMode == MODE_ACTIVITY) {
            mProgressCircleColor = mProgressCircleActivityColor;
            invalidate();
        }
    }


    public void setSleepColor(@ColorInt int color) {
        mProgressCircleSleepColor = color;
        if (mCurrentMode == MODE_SLEEP) {
            mProgressCircleColor = mProgressCircleSleepColor;
            invalidate();
        }
    }

    public void setCircleBackgroundColor(@ColorInt int color) {
        mCircleBackgroundColor = color;
        invalidate();
    }

    @Override
    public void setBackgroundColor(@ColorInt int color) {
        // The View implementation is not called, so the view's own background is unchanged and the
        // color only fills the inner disc.
        mBackgroundColor = color;
        invalidate();
    }

    public void setProgressTxtColor(@ColorInt int color) {
        mProgressTxtColor = color;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Worked example: w=200 and h=100 give size 100 and dx=50, so the square is
        // (50,0)-(150,100), centered horizontally.
        if (w != 0 && h != 0) {
            int dx = 0;
            int dy = 0;
            if (w > h) {
                mCircleSize = h;
                dx = (w - h) / 2;
            } else {
                mCircleSize = w;
                dy = (h - w) / 2;
            }
            mDstRectF.set(dx, dy, dx + mCircleSize, dy + mCircleSize);
            // Inset by the whole stroke so the inner disc sits just inside the ring.
            mFillRectF.set(mDstRectF.left + CIRCLE_STROKE,
                    mDstRectF.top + CIRCLE_STROKE,
                    mDstRectF.right - CIRCLE_STROKE,
                    mDstRectF.bottom - CIRCLE_STROKE);

            float halfOfStrip = CIRCLE_STROKE / 2;
            // The stroke is centered on its path, so insetting by half the stroke puts the ring's
            // outer edge on the square's edge.
            mCircleRectF.set(mDstRectF.left + halfOfStrip, mDstRectF.top + halfOfStrip, mDstRectF.right - halfOfStrip, mDstRectF.bottom - halfOfStrip);

            dx = (int) mDstRectF.centerX();
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down until the glyphs are vertically centered. Adding 0.5 rounds to the nearest
            // pixel. Text size is only set in init, so this position stays valid.
            dy = (int) (mDstRectF.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2.0f + 0.5f);

            mTextPosition.set(dx, dy);
        } else {
            // A zero size makes onDraw skip all drawing.
            mCircleSize = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mCircleSize > 0) {
            drawCircle(canvas);
            if (mShouldShowProgressText) {
                drawOval(canvas);
                drawProgressText(canvas);
            }
        }
    }

    private void drawCircle(Canvas canvas) {
        // Use off-screen bitmap to draw arc into
        int saveCount = canvas.saveLayer(mDstRectF, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas
                .HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        // Draw progress ring
        mCirclePaint.setColor(mProgressCircleColor);
        // The whole ring is painted in the progress color first, then the wedge from the center
        // erases the part swept by the negative lacking angle.
        canvas.drawOval(mCircleRectF, mCirclePaint);

        // Draw lacking arc
        canvas.drawArc(mDstRectF, START_ANGLE, mLackingAngle, true, mClipPaint);

        // Draw circle background
        mCirclePaint.setColor(mCircleBackgroundColor);
        // DST_OVER paints only behind existing pixels, so the background color appears only where
        // the wedge erased the ring. Example at 75 of 100: a sweep of -90 erases the quarter
        // counterclockwise from the top, leaving 270 degrees clockwise in the progress color.
        mCirclePaint.setXfermode(XFERODE_DST_OVER);
        canvas.drawOval(mCircleRectF, mCirclePaint);
        // Reset so the next progress ring pass draws in normal mode.
        mCirclePaint.setXfermode(null);

        canvas.restoreToCount(saveCount);
    }

    private void drawOval(Canvas canvas) {
        mFillPaint.setColor(mBackgroundColor);
        canvas.drawOval(mFillRectF, mFillPaint);
    }

    private void drawProgressText(Canvas canvas) {
        // Null only when no text attribute was given and setProgressData has not run yet.
        if (mProgressText == null) {
            return;
        }
        mTextPaint.setColor(mProgressTxtColor);
        canvas.drawText(mProgressText, mTextPosition.x, mTextPosition.y, mTextPaint);
    }

    private int getLackingAngle(int progress, int goalProgress) {
        int angle;
        int tmpProgress;
        // Clamps to 0..100 using integer division, so 2 of 3 gives 66. Progress at or above the
        // goal, or positive progress with a goal of 0 or less, counts as 100.
        if (progress <= 0) {
            tmpProgress = 0;
        } else if (goalProgress > 0 && progress < goalProgress) {
            tmpProgress = progress * 100 / goalProgress;
        } else {
            tmpProgress = 100;
        }
        // Side effect: the label text is set here, before the next draw.
        mProgressText = tmpProgress + "%";
        // The negative sweep is the unfilled share. 75 gives (1-0.75)*-360 = -90; 100 gives 0, so
        // nothing is erased; 0 gives -360, so the whole ring shows the background color.
        angle = (int) ((1 - tmpProgress / 100.0f) * -360);
        return angle;
    }

    public void setProgressData(int progress, int goalProgress, int mode) {
        mLackingAngle = getLackingAngle(progress, goalProgress);
        mCurrentMode = mode;
        if (mCurrentMode == MODE_ACTIVITY) {
            mProgressCircleColor = mProgressCircleActivityColor;
        } else if (mCurrentMode == MODE_SLEEP) {
            mProgressCircleColor = mProgressCircleSleepColor;
        }
        invalidate();
    }
}
