/*
 * Draws the track of a range bar: a horizontal line between a left and a right X at a fixed Y,
 * optional evenly spaced tick marks with labels, and markers chosen by the bar type. Types 0 and 1
 * share one path that draws an average tick and label below the line and a suggested label above
 * it. Type 2 draws a centre line capped with a dot bitmap that setBarType loads. The tick spacing
 * set by the constructor or by setTickCount is used both for drawing and by getNearestTickIndex,
 * which snaps a Thumb's X to the closest tick.
 */
package com.obladex.prometheus.common.widget.rangeBars;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.db.chart.Tools;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.TypefaceUtils;

class Bar {
    private static final String TAG = Bar.class.getSimpleName();

    /**
     * Selects what draw adds to the line: 0 or 1 for the average and suggested markers, 2 for the
     * centre line and dot, and nothing for any other value.
     */
    private int mBarType = 0;

    private boolean enableSuggestion = true;

    private boolean drawTick = false;

    private boolean enableAvg = true;

    /**
     * Shifts only the tick lines up or down; tick labels keep their position.
     */
    private float tickYOffset = 0;
    /**
     * Extra length drawn past both ends; hit testing and tick positions still use mLeftX and
     * mRightX.
     */
    private float lineExtendOffset = 0;

    private final float mLeftX;

    private final float mRightX;

    private final float mY;

    /**
     * Number of gaps between ticks, one less than the tick count passed in.
     */
    private int mNumSegments;

    /**
     * Pixel gap between neighbouring ticks: a length of 300 with 4 ticks gives 3 segments of 100.
     */
    private float mTickDistance;

    private final float mTickHeight;


    private final float mTickStartY;

    private final float mTickEndY;


    private int tickColor = Color.BLUE;

    private final Paint mTickPaint;
    private final Paint mTickTxtPaint;
    private final Paint mBottonPaint;
    private  Paint AvarageTextPaint;
    private Paint AvarageTickPaint;
    private Paint SuggestTextPaint;
    private float mAvaValueXPosition;
    private String[] mTickTxtArr;

    private String mAverageText;
    private String mSuggestedText;
    private Rect mAverageTextRect;
    private Rect mSuggestedTextRect;
    private float mSuggestXPosition;
    private float mThumbRadiusDP;
    private Bitmap mCurrentDot;

    Bar(Context ctx, float x, float y, float length, int numSegments,
        float tickHeightDP, float BarWeight,int  BarColor, float avaValueXPosition, float suggestXPosition, float ThumbRadiusDP) {

        mAverageText = ctx.getString(R.string.range_bar_average);
        mSuggestedText = ctx.getString(R.string.range_bar_suggested);

        mLeftX = x;
        mRightX = x + length;
        mY = y;
        mNumSegments = numSegments - 1;
        // A tick count of 1 leaves zero segments and makes the float spacing infinite, so callers
        // need at least 2 ticks.
        mTickDistance = length / mNumSegments;
        mTickHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, tickHeightDP, ctx.getResources().getDisplayMetrics());
        // Ticks are centred on the line, reaching half their height above and half below mY.
        mTickStartY = mY - mTickHeight / 2;
        mTickEndY = mY + mTickHeight / 2;

        tickColor = Color.BLUE;
        int   BottomColor = Color.GRAY;
        mAvaValueXPosition = avaValueXPosition;
        mSuggestXPosition = suggestXPosition;
        mThumbRadiusDP = ThumbRadiusDP;
        mTickPaint = new Paint();
        mTickPaint.setColor(tickColor);
        mTickPaint.setStrokeWidth(BarWeight);
        mTickPaint.setAntiAlias(true);


        mTickTxtPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTickTxtPaint.setColor(Color.parseColor("#b31d1d1d"));
        mTickTxtPaint.setTypeface(TypefaceUtils.getTypeface(ctx, 1));
        // Calling setAlpha after setColor replaces the alpha that came with the parsed colour.
        mTickTxtPaint.setAlpha(70);
        mTickTxtPaint.setTextSize(Tools.fromDpToPx(14));

        mBottonPaint = new Paint();
        mBottonPaint.setColor(BottomColor);
        mBottonPaint.setStrokeWidth(BarWeight);
        mBottonPaint.setAntiAlias(true);

        AvarageTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        AvarageTextPaint.setTypeface(TypefaceUtils.getTypeface(ctx, 2));
        AvarageTextPaint.setColor(Color.GRAY);
        AvarageTextPaint.setAlpha(100);
        // The average and suggested text sizes are raw pixels, while tick labels use 14dp.
        AvarageTextPaint.setTextSize(40);
        mAverageTextRect = new Rect();
        // The label strings are fixed, so their bounds are measured once here; draw uses the width
        // to centre each label on its X.
        AvarageTextPaint.getTextBounds(mAverageText, 0, mAverageText.length(), mAverageTextRect);


        SuggestTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        SuggestTextPaint.setTypeface(TypefaceUtils.getTypeface(ctx, 2));
        SuggestTextPaint.setColor(Color.GRAY);
        SuggestTextPaint.setAlpha(255);
        SuggestTextPaint.setTextSize(50);
        mSuggestedTextRect = new Rect();
        SuggestTextPaint.getTextBounds(mSuggestedText, 0, mSuggestedText.length(), mSuggestedTextRect);


        AvarageTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        AvarageTickPaint.setColor(BarColor);
        AvarageTickPaint.setStrokeWidth(BarWeight);
        AvarageTickPaint.setAntiAlias(true);
    }

    /**
     * Hit test for the whole track: X must lie between the ends, inclusive, and Y within
     * targetRadius of the line, which gives a band rather than a circle.
     */
    boolean isInTargetZone(float x, float y, float targetRadius) {
        boolean xInTarget = x >= mLeftX & x <= mRightX;
        boolean yInTarget = Math.abs(y - mY) <= targetRadius;
        return xInTarget & yInTarget;
    }

    void draw(Canvas canvas) {

        canvas.drawLine(mLeftX - lineExtendOffset, mY, mRightX+lineExtendOffset, mY, mBottonPaint);

        switch (mBarType){
            case 0:

            // Type 0 has no statements and falls through, so it draws the same markers as type 1.
            case 1:

                if(enableAvg){
                    // The average tick hangs below the line, starting 10 px under it, at the X
                    // passed to the constructor.
                    canvas.drawLine(mAvaValueXPosition, mY+10, mAvaValueXPosition, mY + mTickHeight+10, AvarageTickPaint);
                    // rect.right/2 centres the label on the tick using integer division.
                    // Subtracting rect.top, which is negative for text above the baseline, lowers
                    // the baseline by the text height, so the label sits below the tick with a
                    // further 7dp gap.
                    canvas.drawText(mAverageText, mAvaValueXPosition - mAverageTextRect.right/2, mY +mTickHeight
                            - mAverageTextRect.top + Tools.fromDpToPx(7), AvarageTextPaint);
                }


                if(enableSuggestion){
                    // The baseline is one tick height above the line, so the suggested label sits
                    // over the bar.
                    canvas.drawText(mSuggestedText, mSuggestXPosition - mSuggestedTextRect.right/2, mY - mTickHeight, SuggestTextPaint);
                }
                break;

            case 2:
                if(enableAvg){
                    // Type 2 marks the midpoint of the track: left 0 and right 300 give 150.
                    float currentWeightX = mLeftX + (mRightX-mLeftX)/2;
                    canvas.drawLine(currentWeightX, mY, currentWeightX,  mY - mTickHeight, AvarageTickPaint);
                    // The dot is centred on the line and its bottom overlaps the top end of the
                    // line by 4 px.
                    canvas.drawBitmap(mCurrentDot,currentWeightX - mCurrentDot.getWidth()/2f,
                            mY -mTickHeight - mCurrentDot.getHeight()+4, null);
                }
                break;

            default:

                break;
        }

        if(drawTick) {
            drawTicks(canvas);
        }

    }



    float getLeftX() {
        return mLeftX;
    }

    float getRightX() {
        return mRightX;
    }

    float getNearestTickCoordinate(Thumb thumb) {
        int tickIndex = getNearestTickIndex(thumb);
        // Example: left 0, spacing 100 and a thumb at 160 give index 2 and coordinate 200.
        float nearestTickCoordinate = mLeftX + (tickIndex  * mTickDistance);
        return nearestTickCoordinate;
    }

    int getNearestTickIndex(Thumb thumb) {
        // Adding half a spacing before the int cast rounds to the nearest tick instead of
        // truncating. A thumb at 140 gives 190/100 = 1.9, so index 1; at 160 it gives 2.1, so
        // index 2. The result is not clamped to the tick range.
        int nearestTickIndex = (int) ((thumb.getX() - mLeftX + (mTickDistance / 2f)) / mTickDistance);
        return nearestTickIndex;
    }

    /**
     * Both ends stay fixed and only the spacing changes; the tick label array is left as it is.
     */
    void setTickCount(int tickCount) {
        float length = mRightX - mLeftX;
        mNumSegments = tickCount - 1;
        mTickDistance = length / mNumSegments;
    }

    public void setBarType(Context context, int barType) {
        mBarType = barType;
        // Only type 2 needs the dot bitmap, so a type 2 draw depends on the type having been set
        // through this method.
        if(mBarType == 2){
            mCurrentDot = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_current_weight_dot);
        }
    }

    public void setEnableSuggestion(boolean shouldDrawSuggestion) {
        this.enableSuggestion = shouldDrawSuggestion;
    }

    public void setDrawTick(boolean drawTick) {
        this.drawTick = drawTick;
    }


    private void drawTicks(Canvas canvas){

        Rect tickTxtRect = new Rect();

        // The loop covers the left end and the interior ticks, indices 0 to mNumSegments - 1.
        for (int i = 0; i < mNumSegments; i++) {
            float x = mLeftX + (i * mTickDistance);
            canvas.drawLine(x, mTickStartY + tickYOffset, x,  mTickEndY + tickYOffset, mTickPaint);
            if(mTickTxtArr!=null){
                // Entry i labels tick i, so the array needs at least mNumSegments entries.
                String tickTxt = mTickTxtArr[i];
                drawTickTxt(canvas, tickTxt, tickTxtRect, x);
            }

        }

        // last tick sits exactly on the right end of the bar
        canvas.drawLine(mRightX, mTickStartY+ tickYOffset, mRightX, mTickEndY + tickYOffset, mTickPaint);
        if(mTickTxtArr!=null){
            // The right end always takes the last entry, so an array with one entry per tick lines
            // the labels up with the ticks.
            String tickTxt = mTickTxtArr[mTickTxtArr.length-1 ];
            drawTickTxt(canvas, tickTxt, tickTxtRect, mRightX);
        }
    }

    private void drawTickTxt(Canvas canvas, String tickTxt, Rect tickTxtRect, float x) {
        // Null or blank labels are skipped, which lets an array leave some ticks unlabelled.
        if( tickTxt == null||tickTxt.trim().isEmpty()){
            return;
        }
        mTickTxtPaint.getTextBounds(tickTxt, 0, tickTxt.length(), tickTxtRect);
        // With the paint's default left alignment, subtracting the width makes the label end at
        // the tick's X. The baseline sits one tick height plus 14dp below the tick's lower end.
        canvas.drawText(tickTxt, x - tickTxtRect.width(), mTickEndY + mTickHeight + Tools.fromDpToPx(14), mTickTxtPaint);
    }


    public void setEnableAvg(boolean enableAvg) {
        this.enableAvg = enableAvg;
    }

    public void setTickYOffset(float tickYOffset) {
        this.tickYOffset = tickYOffset;
    }

    public void setTickColor(int tickColor) {
        this.tickColor = tickColor;
        mTickPaint.setColor(tickColor);
    }

    public void setTickWidth(float tickWidth){
        mTickPaint.setStrokeWidth(tickWidth);
    }

    public void setLineColor(int lineColor) {
        mBottonPaint.setColor(lineColor);
    }

    public void setTickTxtArr(String[] tickTxtArr) {
        this.mTickTxtArr = tickTxtArr;
    }

    public void setLineExtendOffset(float lineExtendOffset) {
        this.lineExtendOffset = lineExtendOffset;
    }
}
