/*
 * Registers activatorActivatedColor on each HorizontalSingleActivator and passes the skin's
 * resolved color to setActivatedColor.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.view.widget.HorizontalSingleActivator;

/**
 * Skin support for HorizontalSingleActivator: the color of the activated item, colorAccent by
 * default.
 */
@BindView(HorizontalSingleActivator.class)
public class HorizontalSingleActivatorAware extends ColorAttrsAware<HorizontalSingleActivator> {

    @Override
    public void obtainAttributes(Context context, HorizontalSingleActivator view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        // Because the default is not 0, this attribute is always registered, and the activated
        // color follows every skin change.
        addColorAttr(context, attrs, R.attr.activatorActivatedColor, R.color.colorAccent);
    }

    @Override
    protected void applyColor(HorizontalSingleActivator view, int key, int color) {
        view.setActivatedColor(color);
    }
}
