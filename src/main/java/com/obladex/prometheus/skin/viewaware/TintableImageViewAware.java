package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.ResourcesUtils;
import com.elvishew.okskin.Skin;
import com.elvishew.okskin.annotations.BindView;
import com.elvishew.okskin.skinaware.viewaware.Attr;
import com.elvishew.okskin.skinaware.viewaware.ViewAware;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.TintableImageView;

/**
 * Skin support for TintableImageView: the tint a layout sets.
 */
@BindView(TintableImageView.class)
public class TintableImageViewAware extends ViewAware<TintableImageView> {

    @Override
    public void obtainAttributes(Context context, TintableImageView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        int attrResId = getAttrResId(context, attrs, R.attr.tintColor);
        if (attrResId != 0) {
            addAttr(new TintColorAttr(attrResId));
        }
    }

    static class TintColorAttr extends Attr<TintableImageView> {
        public TintColorAttr(int resId) {
            super(resId);
        }

        @Override
        protected void applySkin(TintableImageView view, Skin skin, int attrResId) {
            view.setColorFilter(ResourcesUtils.getColorStateList(view.getContext(), skin, attrResId));
        }
    }
}
