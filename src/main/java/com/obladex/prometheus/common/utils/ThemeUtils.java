/*
 * Resolves colors, dimensions and drawables from a context's theme and builds tinted drawables and
 * state color lists from them. Each attribute read goes through a one-element TypedArray that is
 * recycled in a finally block, even when reading throws. The button color list combines the given
 * color, a darker pressed shade and the theme's disabled button color.
 */
package com.obladex.prometheus.common.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;

/**
 * Reads theme attributes and builds tinted drawables and color lists.
 */
public class ThemeUtils {

    /**
     * The minus sign means "not enabled"; ColorStateList uses the first state set that matches, so
     * EMPTY_STATE_SET must come last as the catch-all.
     */
    private static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    private static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    private static final int[] EMPTY_STATE_SET = {};

    private static TypedArray obtain(Context context, int attr) {
        return context.obtainStyledAttributes(new int[]{attr});
    }

    public static int getThemeAttrColor(Context context, int attr) {
        TypedArray a = obtain(context, attr);
        try {
            // An attribute that does not resolve gives 0, which is fully transparent.
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * The theme color at the theme's disabled alpha.
     */
    public static int getDisabledThemeAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, value, true);
        int color = getThemeAttrColor(context, attr);
        // For example, an opaque color (alpha 255) with a disabledAlpha of 0.5 gets alpha 128,
        // since 127.5 rounds up.
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * value.getFloat()));
    }

    public static int getThemeAttrDimension(Context context, int attr) {
        TypedArray a = obtain(context, attr);
        try {
            // The dimension is converted to whole pixels; 0 when the attribute is missing.
            return a.getDimensionPixelSize(0, 0);
        } finally {
            a.recycle();
        }
    }

    public static Drawable getThemeAttrDrawable(Context context, int attr) {
        TypedArray a = obtain(context, attr);
        try {
            // This is null when the theme does not define the attribute.
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    /**
     * A tinted copy, so other users of the same drawable keep their color.
     */
    public static Drawable getTintDrawable(Drawable drawable, int color) {
        // mutate gives this drawable its own state, so the tint does not reach others loaded from
        // the same resource; the passed drawable itself is changed, and callers use the returned
        // wrapper.
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, color);
        return tinted;
    }

    public static Drawable getTintDrawable(Context context, int drawableResId, int color) {
        return getTintDrawable(ContextCompat.getDrawable(context, drawableResId), color);
    }

    public static ColorStateList createDisabledStateList(int textColor, int disabledTextColor) {
        // Disabled is listed first; any other state gets the normal text color.
        return new ColorStateList(new int[][]{DISABLED_STATE_SET, EMPTY_STATE_SET},
                new int[]{disabledTextColor, textColor});
    }

    /**
     * Button backgrounds: the color, darker when pressed, and the theme's disabled gray.
     */
    public static ColorStateList createButtonColorStateList(Context context, int color) {
        int disabled = getDisabledThemeAttrColor(context, android.R.attr.colorButtonNormal);
        // This blends 12% black into the color, so white 0xFFFFFFFF becomes 0xFFE0E0E0.
        int pressed = ColorUtils.blendARGB(color, Color.BLACK, 0.12f);
        // Disabled is listed before pressed, so a disabled button never shows the pressed shade.
        return new ColorStateList(new int[][]{DISABLED_STATE_SET, PRESSED_STATE_SET, EMPTY_STATE_SET},
                new int[]{disabled, pressed, color});
    }
}
