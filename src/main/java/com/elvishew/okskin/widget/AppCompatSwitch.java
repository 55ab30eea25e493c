/*
 * Extends SwitchCompat with setters that tint the current thumb and track drawables with a color
 * state list, using DrawableCompat so the tint also works on older platform versions. Each setter
 * wraps and mutates the existing drawable, applies the tint, syncs it with the view's drawable
 * state, and sets it back on the switch.
 */
package com.elvishew.okskin.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * A {@link SwitchCompat} whose thumb and track can be tinted with a color state list.
 */
public class AppCompatSwitch extends SwitchCompat {

    public AppCompatSwitch(Context context) {
        super(context);
    }

    public AppCompatSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThumbTintList(ColorStateList thumbTintList) {
        Drawable thumbDrawable = getThumbDrawable();
        // Mutating keeps the tint from reaching other drawables that share the same constant
        // state.
        thumbDrawable = DrawableCompat.wrap(thumbDrawable).mutate();
        DrawableCompat.setTintList(thumbDrawable, thumbTintList);
        // MULTIPLY scales the thumb's own colors by the tint; the track keeps the default tint
        // mode.
        DrawableCompat.setTintMode(thumbDrawable, PorterDuff.Mode.MULTIPLY);
        if (thumbDrawable.isStateful()) {
            // Pushes the current checked and pressed state so the matching color from the list
            // shows immediately, without waiting for the next state change.
            thumbDrawable.setState(getDrawableState());
        }
        setThumbDrawable(thumbDrawable);
    }

    public void setTrackTintList(ColorStateList trackTintList) {
        Drawable trackDrawable = getTrackDrawable();
        trackDrawable = DrawableCompat.wrap(trackDrawable).mutate();
        DrawableCompat.setTintList(trackDrawable, trackTintList);
        if (trackDrawable.isStateful()) {
            trackDrawable.setState(getDrawableState());
        }
        setTrackDrawable(trackDrawable);
    }

}
