/*
 * Combines two attributes on each NotableEventCardView. The card color is always registered, with
 * colorAccent as fallback. The icon drawable is registered only when notableIcon is set. The color
 * comes back through applyColor, while the icon is resolved from the skin in NotableIconAttr and
 * set whole.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.ResourcesUtils;
import com.elvishew.okskin.Skin;
import com.elvishew.okskin.annotations.BindView;
import com.elvishew.okskin.skinaware.viewaware.Attr;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.NotableEventCardView;

/**
 * Skin support for NotableEventCardView: the card color, colorAccent by default, and the icon,
 * when a layout sets one.
 */
@BindView(NotableEventCardView.class)
public class NotableCardAware extends ColorAttrsAware<NotableEventCardView> {

    @Override
    public void obtainAttributes(Context context, NotableEventCardView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        addColorAttr(context, attrs, R.attr.notableBackgroundColor, R.color.colorAccent);
        // A result of 0 means the layout gives no notableIcon, so skins leave the icon untouched.
        int attrResId = getAttrResId(context, attrs, R.attr.notableIcon);
        if (attrResId != 0) {
            addAttr(new NotableIconAttr(attrResId));
        }
    }

    @Override
    protected void applyColor(NotableEventCardView view, int key, int color) {
        // Only notableBackgroundColor is registered as a color, so the key is not checked.
        view.setNotableBackgroundColor(color);
    }

    static class NotableIconAttr extends Attr<NotableEventCardView> {
        public NotableIconAttr(int resId) {
            super(resId);
        }

        @Override
        protected void applySkin(NotableEventCardView view, Skin skin, int attrResId) {
            view.setNotableIcon(ResourcesUtils.getDrawable(view.getContext(), skin, attrResId));
        }
    }
}
