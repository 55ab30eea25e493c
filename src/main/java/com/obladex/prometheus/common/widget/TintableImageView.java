/*
 * Tracks a ColorStateList and reapplies it as a color filter on every drawable-state change. The
 * constructor reads the list from the tintColor attribute, and setColorFilter(ColorStateList)
 * swaps it at runtime.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obladex.prometheus.R;

/**
 * An image tinted by a color list (the "tint" attribute) that follows the view's state, e.g.
 * darker while pressed.
 */
public class TintableImageView extends ImageView {

    /**
     * Null means no tint is applied by this class; the one-argument constructor leaves it null.
     */
    private ColorStateList mTint;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The TypedArray is recycled right after reading, as its pooled storage requires.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView, defStyle, 0);
        mTint = a.getColorStateList(R.styleable.TintableImageView_tintColor);
        a.recycle();
    }

    public void setColorFilter(ColorStateList tint) {
        mTint = tint;
        // Applies the new tint at once instead of waiting for the next state change.
        drawableStateChanged();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The check also covers calls made from the super constructor, before mTint is assigned.
        if (mTint != null) {
            // Falls back to the list's default color for states it does not list. SRC_IN keeps the
            // drawable's shape and alpha and replaces its color.
            setColorFilter(mTint.getColorForState(getDrawableState(), mTint.getDefaultColor()), PorterDuff.Mode.SRC_IN);
        }
    }
}
