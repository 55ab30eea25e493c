package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.util.AttributeSet;
import android.view.View;

import com.elvishew.okskin.ResourcesUtils;
import com.elvishew.okskin.Skin;
import com.elvishew.okskin.skinaware.viewaware.Attr;
import com.elvishew.okskin.skinaware.viewaware.ViewAware;

/**
 * Base of the view awares whose skinned attributes are colors, each sent to one setter of the
 * view by applyColor.
 */
abstract class ColorAttrsAware<V extends View> extends ViewAware<V> {

    /**
     * Records the color the layout or theme gives attr, or else the view's own default color, so
     * the skin's version of it is applied. With a default of 0, an unset attr adds nothing.
     */
    protected void addColorAttr(Context context, AttributeSet attrs, int attr, @ColorRes int defaultResId) {
        int attrResId = getAttrResId(context, attrs, attr);
        addColorAttr(attr, attrResId != 0 ? attrResId : defaultResId);
    }

    /**
     * The key is handed back to applyColor to tell the setter to use.
     */
    protected void addColorAttr(final int key, @ColorRes int colorResId) {
        if (colorResId != 0) {
            addAttr(new Attr<V>(colorResId) {
                @Override
                protected void applySkin(V view, Skin skin, int attrResId) {
                    applyColor(view, key, ResourcesUtils.getColor(view.getContext(), skin, attrResId));
                }
            });
        }
    }

    protected abstract void applyColor(V view, int key, int color);
}
