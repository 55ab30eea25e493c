/*
 * Registers a skinnable attribute for each title or subtitle text color that a Toolbar's layout or
 * style sets, and re-reads that color from the active skin when a skin is applied.
 * obtainAttributes records only resource ids. Later, each nested Attr's applySkin turns its id
 * into a color through ResourcesUtils and passes it to the matching Toolbar setter.
 */
package com.obladex.prometheus.skin;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.elvishew.okskin.ResourcesUtils;
import com.elvishew.okskin.Skin;
import com.elvishew.okskin.annotations.BindView;
import com.elvishew.okskin.skinaware.viewaware.Attr;
import com.elvishew.okskin.skinaware.viewaware.ViewAware;
import com.obladex.prometheus.R;

/**
 * Skin support for Toolbar: the title and subtitle colors a layout or style gives it.
 */
@BindView(Toolbar.class)
public class ToolbarAware extends ViewAware<Toolbar> {

    @Override
    public void obtainAttributes(Context context, Toolbar view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);

        // A result of 0 is taken as unset, so no Attr is added and skins leave the title color
        // untouched.
        int attrResId = getAttrResId(context, attrs, R.attr.titleTextColor);
        if (attrResId != 0) {
            addAttr(new TitleTextColorAttr(attrResId));
        }

        attrResId = getAttrResId(context, attrs, R.attr.subtitleTextColor);
        if (attrResId != 0) {
            addAttr(new SubtitleTextColorAttr(attrResId));
        }
    }

    static class TitleTextColorAttr extends Attr<Toolbar> {
        public TitleTextColorAttr(int resId) {
            super(resId);
        }

        @Override
        protected void applySkin(Toolbar view, Skin skin, int attrResId) {
            // The color is looked up for attrResId through the given skin, so a skin that
            // overrides this resource changes the title.
            view.setTitleTextColor(ResourcesUtils.getColor(view.getContext(), skin, attrResId));
        }
    }

    static class SubtitleTextColorAttr extends Attr<Toolbar> {
        public SubtitleTextColorAttr(int resId) {
            super(resId);
        }

        @Override
        protected void applySkin(Toolbar view, Skin skin, int attrResId) {
            view.setSubtitleTextColor(ResourcesUtils.getColor(view.getContext(), skin, attrResId));
        }
    }
}
