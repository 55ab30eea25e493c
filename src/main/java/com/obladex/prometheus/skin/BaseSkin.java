/*
 * Resolves skinned colors, color state lists and drawables for the app on top of the okskin
 * InAppSkin. Each request first goes through getMappedResId, which subclasses fill from their own
 * tables. A nonzero mapping is loaded straight from the app resources, while zero passes the
 * request to InAppSkin. Colors also go through getLinkedResId before mapping, so several colors
 * can share one source color. Subclasses override both hooks and call super to chain their tables.
 */
package com.obladex.prometheus.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

import com.elvishew.okskin.exception.ColorNotFoundException;
import com.elvishew.okskin.exception.DrawableNotFoundException;
import com.elvishew.okskin.skin.InAppSkin;
import com.obladex.prometheus.R;

public abstract class BaseSkin extends InAppSkin {

    private static final int[] SELECTED_STATE_SET = { android.R.attr.state_selected };

    private Context mContext;

    public BaseSkin(Context context, String skinName) {
        super(context, skinName, new SuffixResourceNameGenerator());
        mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    @Override
    public int getColor(@ColorRes int colorResId) throws ColorNotFoundException {
        // Linking is applied once, before mapping, and the linked id is not linked again. For
        // example, color_activity links to colorAccent, getMappedResId(colorAccent) returns 0
        // here, and super.getColor(colorAccent) is used.
        int linkedResId = getLinkedResId(colorResId);
        int mappedColorResId = getMappedResId(linkedResId);
        return mappedColorResId != 0 ? ContextCompat.getColor(getContext(), mappedColorResId)
                : super.getColor(linkedResId);
    }

    @Override
    public ColorStateList getColorStateList(@ColorRes int colorResId) throws ColorNotFoundException {
        ColorStateList list;
        // Only this color gets a built list. Other lists go through mapping alone and are never
        // passed to getLinkedResId.
        if (colorResId == R.color.tab_text_color_accent) {
            // The selected tab text is tinted with the skin's colorAccent.
            ColorStateList oriTextColor = ContextCompat.getColorStateList(getContext(), colorResId);
            int textColorTint = getColorOrFallback(R.color.colorAccent);

            // ColorStateList takes the first state set that matches, so the empty set must stay
            // last as the catch-all. It takes the default color of the unskinned list.
            int[][] states = new int[][]{SELECTED_STATE_SET, new int[]{}};
            list = new ColorStateList(states, new int[]{textColorTint, oriTextColor.getDefaultColor()});
        } else {
            int mappedColorResId = getMappedResId(colorResId);
            list = mappedColorResId != 0 ? ContextCompat.getColorStateList(getContext(), mappedColorResId)
                    : super.getColorStateList(colorResId);
        }
        return list;
    }

    @Override
    public Drawable getDrawable(@DrawableRes int drawableResId) throws DrawableNotFoundException {
        int mappedDrawableRedId = getMappedResId(drawableResId);
        return mappedDrawableRedId != 0 ? ContextCompat.getDrawable(getContext(), mappedDrawableRedId)
                : super.getDrawable(drawableResId);
    }

    /**
     * Get mapped resource id if possible.
     *
     * @param resId the normal resource id.
     * @return the mapped resource id if available, or 0 otherwise.
     */
    protected int getMappedResId(int resId) {
        // Zero means no mapping, so every lookup goes to InAppSkin unless a subclass supplies an
        // entry.
        return 0;
    }

    /**
     * Get linked color resource id if possible.
     *
     * @param resId the color resource id which may has linked resources.
     * @return the linked color if available, or original color otherwise.
     */
    protected int getLinkedResId(int resId) {
        if (resId == R.color.color_activity || resId == R.color.tabIndicatorColor) {
            return R.color.colorAccent;
        }
        return resId;
    }

    @ColorInt
    protected int getColorOrFallback(@ColorRes int colorResId) {
        int color;
        try {
            // getColor applies this skin's overrides, links and mappings. If InAppSkin cannot find
            // the color, the plain app resource value is returned instead of throwing.
            color = getColor(colorResId);
        } catch (ColorNotFoundException e) {
            color = ContextCompat.getColor(getContext(), colorResId);
        }
        return color;
    }

    static class SuffixResourceNameGenerator implements ResourceNameGenerator {

        @Override
        public String generate(String skinName, String resourceName) {
            // For example, resource colorAccent with skin name dark becomes colorAccent_skin_dark.
            return resourceName + "_skin_" + skinName;
        }
    }
}
