/*
 * Applies the same skin-first order as OkSkinResources, but for callers that hold a Context and a
 * Skin rather than a Resources. Each method catches the skin's not-found exception and asks
 * ContextCompat instead.
 */
package com.elvishew.okskin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import com.elvishew.okskin.exception.ColorNotFoundException;
import com.elvishew.okskin.exception.DrawableNotFoundException;

/**
 * Resolves a resource against a given skin, falling back to the app's own resource when the skin
 * has none.
 */
public class ResourcesUtils {

    public static int getColor(Context context, Skin skin, @ColorRes int colorResId) {
        try {
            return skin.getColor(colorResId);
        } catch (ColorNotFoundException e) {
            // The fallback resolves with the context, while the skin always resolves with a null
            // theme, so theme-dependent colors can differ between the two paths.
            return ContextCompat.getColor(context, colorResId);
        }
    }

    public static ColorStateList getColorStateList(Context context, Skin skin, @ColorRes int colorResId) {
        try {
            return skin.getColorStateList(colorResId);
        } catch (ColorNotFoundException e) {
            return ContextCompat.getColorStateList(context, colorResId);
        }
    }

    public static Drawable getDrawable(Context context, Skin skin, @DrawableRes int drawableResId) {
        try {
            // Returns whatever the skin or ContextCompat hands back, untinted; ColorUtils can tint
            // it afterwards.
            return skin.getDrawable(drawableResId);
        } catch (DrawableNotFoundException e) {
            return ContextCompat.getDrawable(context, drawableResId);
        }
    }
}
