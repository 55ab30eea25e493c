package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.ThemeUtils;

/**
 * Button tinted through the support background tint, with a fixed shape background and a shadow
 * drawable on pre-Lollipop devices.
 */
public class MaterialButton extends AppCompatButton {

    /**
     * Flag for {@link Build.VERSION_CODES#LOLLIPOP} check of platform version
     */
    private static final boolean PRE_LOLLIPOP = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

    private boolean mHasButtonColor;

    private Drawable mShadowDrawable;

    public MaterialButton(Context context) {
        super(context);
        init(context, null);
    }

    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MaterialButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // The shape background is set before buttonColor is read, so setButtonColor tints this
        // shape.
        if (PRE_LOLLIPOP) {
            // pre-Lollipop devices get a fixed shape background
            setBackgroundResource(R.drawable.btn_material_pre_lollipop_bg_shape);
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaterialButton);
        // Without the attribute no tint is applied and hasButtonColor stays false.
        if (ta.hasValue(R.styleable.MaterialButton_buttonColor)) {
            int buttonColor = ta.getColor(R.styleable.MaterialButton_buttonColor, 0);
            setButtonColor(buttonColor);
        }
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shadow is drawn after super.onDraw, so it lies over both the background and the
        // text.
        if (PRE_LOLLIPOP) {
            // creating shadow drawable only when it's missing
            if (mShadowDrawable == null) {
                // Loaded once and then reused on every later draw.
                mShadowDrawable = getResources().getDrawable(R.drawable.btn_material_pre_lollipop_bg_shadow);
            }

            // setting shadow bounds to cover whole button
            mShadowDrawable.setBounds(0, 0, getWidth(), getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    /**
     * Sets custom color for the button.
     *
     * @param color corresponding color
     */
    public void setButtonColor(@ColorInt int color) {
        ColorStateList csl = ThemeUtils.createButtonColorStateList(getContext(), color);
        setSupportBackgroundTintList(csl);
        mHasButtonColor = true;
    }

    /**
     * Check if someone previously set button color.
     *
     * @return <i>true</i>, if {@link #setButtonColor(int)} was used before,
     * otherwise <i>false</i>
     */
    public boolean hasButtonColor() {
        return mHasButtonColor;
    }

    /**
     * Sets the text color and, if the resulting colors are not stateful,
     * replaces them with a list that has a disabled state color.
     *
     * @param color hexadecimal color value
     */
    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);

        // construct textColor state list accounting disabled state of the button
        ColorStateList textColors = getTextColors();
        // Only a single flat color is replaced; a color list that already has states is kept as
        // is.
        if (textColors != null && !textColors.isStateful()) {
            int disabledTextColor;

            // Before Lollipop the disabled variant of the theme color is looked up; from Lollipop
            // on, the theme color is used directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                disabledTextColor = ThemeUtils.getDisabledThemeAttrColor(getContext(), android.R.attr.textColorSecondary);
            } else {
                disabledTextColor = ThemeUtils.getThemeAttrColor(getContext(), android.R.attr.textColorSecondary);
            }

            // The color just set stays the default (enabled) color, and the disabled state gets
            // the secondary text color.
            setTextColor(ThemeUtils.createDisabledStateList(textColors.getDefaultColor(), disabledTextColor));
        }
    }
}
