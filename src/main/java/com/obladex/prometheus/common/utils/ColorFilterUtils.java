/*
 * Builds a fresh Porter-Duff color filter that tints with one color in the given blend mode.
 */
package com.obladex.prometheus.common.utils;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class ColorFilterUtils {

    public static ColorFilter getColorFilter(int color, PorterDuff.Mode mode) {
        return new PorterDuffColorFilter(color, mode);
    }
}
