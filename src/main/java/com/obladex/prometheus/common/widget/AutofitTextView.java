/*
 * Keeps a single-line text inside its width by measuring it with a copy of its paint and stepping
 * the size down one pixel at a time from its starting size. Both text changes and width changes
 * trigger the refit.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line text that shrinks its font, down to a floor, until the text fits the width.
 */
public class AutofitTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    private float mMaxTextSize;
    private final Paint mPaint = new Paint();

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size set at inflation is the ceiling every refit starts from.
        mMaxTextSize = getTextSize();
        setSingleLine();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Before the first layout getWidth() is 0, so refit returns early until onSizeChanged
        // brings a real width.
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refit(w);
        }
    }

    private void refit(int width) {
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (available <= 0 || mMaxTextSize == 0) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        String text = getText().toString();
        float size = mMaxTextSize;
        // Measuring on a copy keeps trial sizes off the real paint until the final size is chosen.
        mPaint.set(getPaint());
        mPaint.setTextSize(size);
        while (size > minSize && mPaint.measureText(text) > available) {
            // Clamping to minSize ends the loop at the floor even if the text still overflows;
            // with a 20px maximum and a 12px floor it tries 19, 18 and so on down to 12.
            size = Math.max(minSize, size - 1);
            mPaint.setTextSize(size);
        }
        // The size is already in pixels, so it is set in pixels to avoid scaling it again by
        // density.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
