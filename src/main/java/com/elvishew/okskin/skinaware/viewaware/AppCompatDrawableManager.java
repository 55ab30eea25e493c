package com.elvishew.okskin.skinaware.viewaware;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.appcompat.R;
import android.util.TypedValue;

import com.elvishew.okskin.ResourcesUtils;
import com.elvishew.okskin.Skin;

/**
 * Builds the tint lists that AppCompat builds from the theme, with the theme's colors resolved
 * against a skin.
 */
class AppCompatDrawableManager {

    private static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private static final int[] EMPTY_STATE_SET = {};

    private static AppCompatDrawableManager sInstance;

    static AppCompatDrawableManager get() {
        if (sInstance == null) {
            sInstance = new AppCompatDrawableManager();
        }
        return sInstance;
    }

    /**
     * The states are checked in order: disabled takes the normal color at the theme's disabled
     * alpha, checked the activated color, and any other state the normal color.
     */
    ColorStateList createCheckableButtonColorStateList(Context context, Skin skin) {
        int normal = getThemeAttrColor(context, skin, R.attr.colorControlNormal);
        int activated = getThemeAttrColor(context, skin, R.attr.colorControlActivated);

        TypedArray ta = context.obtainStyledAttributes(new int[]{android.R.attr.disabledAlpha});
        float disabledAlpha = ta.getFloat(0, 1f);
        ta.recycle();
        int disabled = Color.argb(Math.round(Color.alpha(normal) * disabledAlpha),
                Color.red(normal), Color.green(normal), Color.blue(normal));

        return new ColorStateList(new int[][]{DISABLED_STATE_SET, CHECKED_STATE_SET, EMPTY_STATE_SET},
                new int[]{disabled, activated, normal});
    }

    /**
     * A theme color given as a resource goes through the skin; a literal color is used as it is.
     */
    private static int getThemeAttrColor(Context context, Skin skin, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId != 0 ? ResourcesUtils.getColor(context, skin, value.resourceId) : value.data;
    }
}
