/*
 * Gives every FloatingActionButton one TintAttr, holding the layout's backgroundTint resource or
 * else R.color.colorAccent, so the button's tint always comes from the current skin.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import com.elvishew.okskin.ResourcesUtils;
import com.elvishew.okskin.Skin;
import com.elvishew.okskin.annotations.BindView;
import com.elvishew.okskin.skinaware.viewaware.Attr;
import com.elvishew.okskin.skinaware.viewaware.ViewAware;
import com.obladex.prometheus.R;

/**
 * Skin support for FloatingActionButton: its tint, colorAccent unless a layout sets one.
 */
@BindView(FloatingActionButton.class)
public class FloatingActionButtonAware extends ViewAware<FloatingActionButton> {

    @Override
    public void obtainAttributes(Context context, FloatingActionButton view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        int attrResId = getAttrResId(context, attrs, R.attr.backgroundTint);
        // The fallback makes this TintAttr unconditional, unlike the color awares that skip unset
        // attributes.
        addAttr(new TintAttr(attrResId != 0 ? attrResId : R.color.colorAccent));
    }

    static class TintAttr extends Attr<FloatingActionButton> {
        public TintAttr(int resId) {
            super(resId);
        }

        @Override
        protected void applySkin(FloatingActionButton view, Skin skin, int attrResId) {
            // Resolved as a color state list rather than a single color, so a skin may supply a
            // state-dependent tint.
            view.setBackgroundTintList(ResourcesUtils.getColorStateList(view.getContext(), skin, attrResId));
        }
    }
}
