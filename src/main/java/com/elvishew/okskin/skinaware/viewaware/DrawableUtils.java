/*
 * Tints a drawable with one color in every state by wrapping that color in a single-color list for
 * ColorUtils.
 */
package com.elvishew.okskin.skinaware.viewaware;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

import com.elvishew.okskin.ColorUtils;

public class DrawableUtils {

    public static Drawable getTintDrawable(Drawable drawable, @ColorInt int color) {
        return ColorUtils.getTintDrawable(drawable, ColorStateList.valueOf(color));
    }
}
