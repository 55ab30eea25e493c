/*
 * Represents a draggable handle at a fixed Y whose X the caller sets. It is drawn either from
 * normal and pressed bitmaps or as a filled circle in normal and pressed colours, and press and
 * release switch between the two looks. Hit testing uses a square target whose half-size is at
 * least 24dp. For bar type 2 it also draws a short tick below the handle with a title and a
 * subtitle. setmTitleString and setmSubString must be called before initPaints, which measures
 * both strings, and initPaints must run before a type 2 draw.
 */
package com.obladex.prometheus.common.widget.rangeBars;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.db.chart.Tools;
import com.obladex.prometheus.common.utils.TypefaceUtils;

import java.util.Locale;

class Thumb {
    private static final String TAG = "Thumb";

    /**
     * Smallest half-size of the touch target in dp, whatever the thumb radius.
     */
    private static final float MINIMUM_TARGET_RADIUS_DP = 24;

    private static final float DEFAULT_THUMB_RADIUS_DP = 14;
    private static final int DEFAULT_THUMB_COLOR_NORMAL = 0xFF33B5E5;
    private static final int DEFAULT_THUMB_COLOR_PRESSED = 0xFF33B5E5;


    private int mBarType;

    private boolean mIsPressed = false;

    private final Bitmap mImageNormal;

    private final Bitmap mImagePressed;

    private final float mHalfWidthNormal;

    private final float mHalfHeightNormal;

    private final float mHalfWidthPressed;

    private final float mHalfHeightPressed;

    private final float mTargetRadiusPx;

    private float mX;

    /**
     * Kept in dp and converted to pixels on each draw.
     */
    private  float mTickHeight;

    private final float mY;

    private boolean mUseBitmap;
    private float mThumbRadiusPx;
    private int mThumbColorNormal;
    private int mThumbColorPressed;
    private Paint mPaintNormal;
    private Paint mPaintPressed;
    private Paint mThumbTickPaint;
    private Paint mTitleStringPaint;
    private Paint mSubStringPaint;
    private String mTitleString;
    private String mSubString;
    private int mSubStringColor;
    private Rect mTitleStringTextRect;
    private Rect mSubStringTextRect;


    Thumb(Context ctx, float y,
          int thumbColorNormal, int thumbColorPressed, float thumbRadiusDP,
          int thumbImageNormal, int thumbImagePressed) {
        Resources res = ctx.getResources();

        // Both bitmaps are decoded in either mode because the half sizes, and so the starting X,
        // come from them.
        mImageNormal = BitmapFactory.decodeResource(res, thumbImageNormal);
        mImagePressed = BitmapFactory.decodeResource(res, thumbImagePressed);

        // -1 for radius and both colors means the thumb is drawn from the bitmaps
        if (thumbRadiusDP == -1 && thumbColorNormal == -1 && thumbColorPressed == -1) {
            mUseBitmap = true;
        } else {
            mUseBitmap = false;

            // A single -1 falls back to its default while the other arguments keep their given
            // values.
            if (thumbRadiusDP == -1) {
                mThumbRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        DEFAULT_THUMB_RADIUS_DP,
                        res.getDisplayMetrics());
            } else {
                mThumbRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        thumbRadiusDP,
                        res.getDisplayMetrics());
            }

            if (thumbColorNormal == -1) {
                mThumbColorNormal = DEFAULT_THUMB_COLOR_NORMAL;
            } else {
                mThumbColorNormal = thumbColorNormal;
            }

            if (thumbColorPressed == -1) {
                mThumbColorPressed = DEFAULT_THUMB_COLOR_PRESSED;
            } else {
                mThumbColorPressed = thumbColorPressed;
            }

            mPaintNormal = new Paint();
            mPaintNormal.setColor(mThumbColorNormal);
            mPaintNormal.setAntiAlias(true);

            mPaintPressed = new Paint();
            mPaintPressed.setColor(mThumbColorPressed);
            mPaintPressed.setAntiAlias(true);
        }


        mHalfWidthNormal = mImageNormal.getWidth() / 2f;
        mHalfHeightNormal = mImageNormal.getHeight() / 2f;


        mHalfWidthPressed = mImagePressed.getWidth() / 2f;
        mHalfHeightPressed = mImagePressed.getHeight() / 2f;



        // Takes the larger of 24 and the radius, truncated to whole dp, then converts to pixels:
        // -1 gives 24 and 30.5 gives 30.
        int targetRadius = (int) Math.max(MINIMUM_TARGET_RADIUS_DP, thumbRadiusDP);
        mTargetRadiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                targetRadius,
                res.getDisplayMetrics());

        // Starting at the normal bitmap's half width puts that bitmap's left edge at 0.
        mX = mHalfWidthNormal;
        mY = y;

    }

    float getHalfWidth() {
        return mHalfWidthNormal;
    }

    float getHalfHeight() {
        return mHalfHeightNormal;
    }

    void setX(float x) {
        mX = x;
    }

    float getX() {
        return mX;
    }

    float getTargetRadius() {
        return mTargetRadiusPx;
    }

    boolean isPressed() {
        return mIsPressed;
    }

    void press() {
        mIsPressed = true;
    }

    void release() {
        mIsPressed = false;
    }

    boolean isInTargetZone(float x, float y) {
        // The target is a square with sides twice the radius, centred on the handle, not a circle.
        boolean xInTarget = Math.abs(x - mX) <= mTargetRadiusPx;
        boolean yInTarget = Math.abs(y - mY) <= mTargetRadiusPx;
        return xInTarget && yInTarget;
    }

    void draw(Canvas canvas) {
        if (mUseBitmap) {
            // Each state is centred with its own half sizes, so the normal and pressed bitmaps may
            // differ in size.
            Bitmap bitmap = mIsPressed ? mImagePressed : mImageNormal;
            float topLeftY=0;
            float topLeftX=0;
            if (mIsPressed) {
                topLeftY = mY - mHalfHeightPressed;
                topLeftX = mX - mHalfWidthPressed;
            } else {
                topLeftY = mY - mHalfHeightNormal;
                topLeftX = mX - mHalfWidthNormal;
            }
            canvas.drawBitmap(bitmap, topLeftX, topLeftY, null);
        } else {
            if (mIsPressed) {
                canvas.drawCircle(mX, mY, mThumbRadiusPx, mPaintPressed);
            } else {
                canvas.drawCircle(mX, mY, mThumbRadiusPx, mPaintNormal);
            }
        }
        switch (mBarType){
            case 2:
                // The tick starts at the bottom of the circle and runs down by the tick height. In
                // bitmap mode the radius stays 0, so the tick starts at the centre.
                canvas.drawLine(mX, mY + mThumbRadiusPx , mX,  mY + mThumbRadiusPx  + Tools.fromDpToPx(mTickHeight), mThumbTickPaint);
                // Labels are centred using half the measured right edge, with baselines 14dp and
                // 28dp below the tick end.
                canvas.drawText(mTitleString, mX - mTitleStringTextRect.right/2, mY +   mThumbRadiusPx  + Tools.fromDpToPx(mTickHeight) +  Tools.fromDpToPx(14) , mTitleStringPaint);
                canvas.drawText(mSubString, mX - mSubStringTextRect.right/2, mY +   mThumbRadiusPx  + Tools.fromDpToPx(mTickHeight) +  Tools.fromDpToPx(28) , mSubStringPaint);
                break;
            default:
                break;
        }


    }


    public void setmBarType(int mBarType) {
        this.mBarType = mBarType;
    }

    public void initPaints(Context ctx, float barWeight, float tickHeight) {
        mThumbTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The tick uses the normal thumb colour.
        mThumbTickPaint.setColor(mThumbColorNormal);
        mThumbTickPaint.setStrokeWidth(barWeight);
        mTickHeight = tickHeight;


        mTitleStringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTitleStringPaint.setTypeface(TypefaceUtils.getTypeface(ctx, 2));
        mTitleStringPaint.setColor(Color.GRAY);
        mTitleStringPaint.setAlpha(100);
        mTitleStringPaint.setTextSize(40);
        mTitleStringTextRect = new Rect();
        // Bounds are measured only here, so after the title or subtitle changes, initPaints must
        // run again for the centring to match.
        mTitleStringPaint.getTextBounds(mTitleString, 0, mTitleString.length(), mTitleStringTextRect);

        mSubStringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSubStringPaint.setTypeface(TypefaceUtils.getTypeface(ctx, 0));
        mSubStringPaint.setAlpha(100);
        mSubStringPaint.setTextSize(40);
        mSubStringPaint.setColor(mSubStringColor);
        mSubStringTextRect = new Rect();
        mSubStringPaint.getTextBounds(mSubString , 0, mSubString.length(), mSubStringTextRect);


    }

    public void setmSubString(String mLabel) {
        this.mSubString = mLabel;
    }

    public void setmTitleString(String mPoundLabel) {
        // The label is uppercased using the default locale; a null label throws.
        this.mTitleString = mPoundLabel.toUpperCase(Locale.getDefault());
    }

    public void setmSubStringColor(int mSubStringColor) {
        this.mSubStringColor = mSubStringColor;
    }
}
