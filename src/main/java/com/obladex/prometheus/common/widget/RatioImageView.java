package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.obladex.prometheus.R;

/**
 * Simple image view which retains the image ratio. It can keep the width while to scale height
 * when measuring the dimension.
 */
public class RatioImageView extends TintableImageView {
    /**
     * The ratio is height over width, so by default the view is taller than wide: a width of 900
     * px measures 1600 px high.
     */
    private static final float DEFAULT_H_W_RATIO = 16.0f / 9;
    private static final boolean DEFAULT_RESPECT_IMAGE_RATIO = true;

    // We have to add a specified switch to control whether to centerInside or respectImageRatio.
    // For example: ImageView with fixed image resource could be centerInside.
    // ImageView with backoff image could not be centerInside.
    private static final boolean DEFAULT_CENTER_INSIDE = true;

    private static final boolean DEBUG_MEASURE = false;

    private float mHeightWidthRatio;  // default 16/9
    private boolean mRespectImageRatio;

    // center the image view keeping the the image ratio unchanged if this flag is true
    private boolean mCenterInside;

    public RatioImageView(Context context) {
        super(context);
        mHeightWidthRatio = DEFAULT_H_W_RATIO;
        mRespectImageRatio = DEFAULT_RESPECT_IMAGE_RATIO;
        mCenterInside = DEFAULT_CENTER_INSIDE;
        init();
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        init();
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The attribute indices are positions in R.styleable.RatioImageView: 0 is the
        // respect-ratio flag, 1 the ratio, 2 the center-inside flag.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView, defStyle, 0);

        mRespectImageRatio = a.getBoolean(0, DEFAULT_RESPECT_IMAGE_RATIO);
        mCenterInside = a.getBoolean(2, DEFAULT_CENTER_INSIDE);
        mHeightWidthRatio = a.getFloat(1, DEFAULT_H_W_RATIO);

        a.recycle();
        init();
    }

    private void init() {
        // FIT_XY stretches the drawable to the box computed in onMeasure, which already has the
        // wanted ratio.
        setScaleType(ScaleType.FIT_XY);
    }

    public void setRespectImageRatio(boolean respectImageRatio) {
        mRespectImageRatio = respectImageRatio;
    }

    public void setHeightWidthRatio(float heightWidthRatio) {
        mHeightWidthRatio = heightWidthRatio;
    }

    @Override
    protected void onMeasure(int widthMeasaureSpec, int heightMeasureSpec) {
        try {
            Drawable d = getDrawable();

            // Without a drawable there is no intrinsic ratio to follow, so the view collapses to
            // 0x0.
            if ((d == null) && mRespectImageRatio) {
                setMeasuredDimension(0, 0);
            } else {
                int width = MeasureSpec.getSize(widthMeasaureSpec);
                int height;

                float hwRatio;
                if (mRespectImageRatio) {
                    hwRatio = (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth();
                } else {
                    hwRatio = mHeightWidthRatio;
                }

                if (mCenterInside) {
                    // The width never grows past the image's intrinsic width.
                    width = Math.min(width, d.getIntrinsicWidth());
                    height = (int) (width * hwRatio);

                    // Clamp to the height boundary when centerInside.
                    int boundaryHeight = MeasureSpec.getSize(heightMeasureSpec);
                    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
                    // When bounded, the height is clamped and the width recomputed. With width 400
                    // and ratio 2, the height is 800; a bound of 600 gives height 600 and width
                    // 300.
                    if (heightMode != MeasureSpec.UNSPECIFIED &&
                            height > boundaryHeight) {
                        height = boundaryHeight;
                        width = (int) (height / hwRatio);
                    }
                } else {
                    // The height spec is ignored here.
                    height = (int) (width * hwRatio);
                }

                setMeasuredDimension(width, height);
            }
        } catch (Exception e) {
            // Any failure, such as a null drawable reaching the center-inside branch, falls back
            // to ImageView's own measuring.
            super.onMeasure(widthMeasaureSpec, heightMeasureSpec);
        }
    }
}
