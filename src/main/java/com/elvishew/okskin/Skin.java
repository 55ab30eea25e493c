package com.elvishew.okskin;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.res.ResourcesCompat;

import com.elvishew.okskin.exception.ColorNotFoundException;
import com.elvishew.okskin.exception.DrawableNotFoundException;

/**
 * A skin resolves the app's color and drawable resource ids to its own versions of them. A
 * resource the skin does not have throws, and the caller then falls back to the app's own one.
 */
public abstract class Skin {

    /**
     * The resources the skin's own versions are loaded from.
     */
    private final Resources resources;

    protected Skin(Resources resources) {
        this.resources = resources;
    }

    public int getColor(@ColorRes int colorResId) throws ColorNotFoundException {
        int skinResId = findSkinResId(colorResId);
        if (skinResId == 0) {
            throw new ColorNotFoundException("No color in skin " + this + " for " + colorResId);
        }
        return ResourcesCompat.getColor(resources, skinResId, null);
    }

    public ColorStateList getColorStateList(@ColorRes int colorResId) throws ColorNotFoundException {
        int skinResId = findSkinResId(colorResId);
        if (skinResId == 0) {
            throw new ColorNotFoundException("No color in skin " + this + " for " + colorResId);
        }
        return ResourcesCompat.getColorStateList(resources, skinResId, null);
    }

    public Drawable getDrawable(@DrawableRes int drawableResId) throws DrawableNotFoundException {
        int skinResId = findSkinResId(drawableResId);
        if (skinResId == 0) {
            throw new DrawableNotFoundException("No drawable in skin " + this + " for " + drawableResId);
        }
        return ResourcesCompat.getDrawable(resources, skinResId, null);
    }

    protected Resources getResources() {
        return resources;
    }

    /**
     * Finds the skin's version of an app resource.
     *
     * @param resId the app's resource id
     * @return the id of the skin's version in the skin's resources, or 0 if the skin has none
     */
    protected abstract int findSkinResId(int resId);
}
