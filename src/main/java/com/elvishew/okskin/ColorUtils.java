package com.elvishew.okskin;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class ColorUtils {

    /**
     * Returns the drawable tinted with the list. The drawable is mutated first, so other users of
     * the same drawable state keep their colors.
     */
    public static Drawable getTintDrawable(Drawable drawable, ColorStateList tint) {
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(tinted, tint);
        return tinted;
    }
}
