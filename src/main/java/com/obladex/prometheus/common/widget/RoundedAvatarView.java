/*
 * Draws an image inside a white circle whose ring thickness is the spacing width, read from the
 * first attribute of the view's styleable in XML or left at zero. onSizeChanged works out a shrink
 * factor from that spacing, and onDraw paints the full-size white oval, then scales the canvas
 * about the centre before the image draws. On Lollipop and later the view also gets an oval
 * outline, so elevation shadows follow the circle.
 */
package com.obladex.prometheus.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.obladex.prometheus.R;

/**
 * RoundedAvatarView shows an image inside a white circle with a customized spacing width.
 * The spacing width could be set from resources.
 */
public class RoundedAvatarView extends ImageView {
    private Paint mPaint;
    private RectF mRectF;
    /**
     * Ring thickness in pixels on each side; zero makes the scale factors 1 and hides the ring
     * behind the image.
     */
    private float mSpacingWidth = 0.0f;

    private float mScaleX = 1.0f;
    private float mScaleY = 1.0f;


    public RoundedAvatarView(Context context) {
        super(context);
        init();
    }

    public RoundedAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedAvatarView);
        mSpacingWidth = a.getDimension(0, 0);
        a.recycle();
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mRectF = new RectF();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });
        }
    }

    /**
     * Example: w = 100 and spacing 10 give newWidth 80 and mScaleX 0.8, so the image shrinks to 80
     * px and a 10 px white band shows on each side.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float newWidth = w - mSpacingWidth * 2;
        float newHeight = h - mSpacingWidth * 2;
        mScaleX = newWidth / w;
        mScaleY = newHeight / h;
        mRectF.set(0, 0, w, h);
    }

    /**
     * The oval is drawn before scaling so it keeps the full size; only super.onDraw, which draws
     * the image, is affected by the scale.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawOval(mRectF, mPaint);
        canvas.scale(mScaleX, mScaleY, getWidth()/2, getHeight()/2);
        super.onDraw(canvas);
    }
}
