/*
 * Wraps an existing Resources object so that color, color state list and drawable lookups ask the
 * skin first. It is built from the wrapped object's assets, display metrics and configuration, so
 * every other lookup goes through the base class unchanged.
 */
package com.elvishew.okskin;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.elvishew.okskin.exception.ColorNotFoundException;
import com.elvishew.okskin.exception.DrawableNotFoundException;

/**
 * Resources that answer colors and drawables from the skin, and from the original resources when
 * the skin has none.
 */
class OkSkinResources extends Resources {

    /**
     * Set once in the constructor, so a different skin needs a new instance.
     */
    private Skin skin;

    OkSkinResources(Resources original, Skin skin) {
        super(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());
        this.skin = skin;
    }

    @Override
    public int getColor(int id, Theme theme) {
        // A missing skin resource is signalled by an exception, not a marker value, so the
        // fallback lives in the catch. The theme is only used on fallback, since Skin resolves
        // with a null theme.
        try {
            return skin.getColor(id);
        } catch (ColorNotFoundException e) {
            return super.getColor(id, theme);
        }
    }

    @Override
    public ColorStateList getColorStateList(int id, Theme theme) {
        try {
            return skin.getColorStateList(id);
        } catch (ColorNotFoundException e) {
            return super.getColorStateList(id, theme);
        }
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) {
        try {
            return skin.getDrawable(id);
        } catch (DrawableNotFoundException e) {
            return super.getDrawable(id, theme);
        }
    }
}
