/*
 * Registers R.color.colorAccent, as both key and resource, on each FloatingActionButtonDeprecated,
 * so its button color follows the skin's accent.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.FloatingActionButtonDeprecated;

/**
 * Skin support for the round action buttons of the story cards' menus, drawn in colorAccent.
 */
@BindView(FloatingActionButtonDeprecated.class)
public class FloatingActionMenusAware extends ColorAttrsAware<FloatingActionButtonDeprecated> {

    @Override
    public void obtainAttributes(Context context, FloatingActionButtonDeprecated view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        // No attribute is read, so a layout cannot change which color gets skinned.
        addColorAttr(R.color.colorAccent, R.color.colorAccent);
    }

    @Override
    protected void applyColor(FloatingActionButtonDeprecated view, int key, int color) {
        view.setButtonColor(color);
    }
}
