package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvishew.okskin.ResourcesUtils;
import com.elvishew.okskin.Skin;
import com.elvishew.okskin.annotations.BindView;
import com.elvishew.okskin.skinaware.viewaware.Attr;
import com.elvishew.okskin.skinaware.viewaware.ViewAware;

/**
 * Skin support for TextView: the text color a layout or style gives it.
 */
@BindView(TextView.class)
public class TextViewAware extends ViewAware<TextView> {

    @Override
    public void obtainAttributes(Context context, TextView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        int attrResId = getAttrResId(context, attrs, android.R.attr.textColor);
        // A framework color, such as the one a preference row's summary takes from the theme, is
        // in no skin; the row's own aware colors that text.
        if (attrResId != 0 && !"android".equals(context.getResources().getResourcePackageName(attrResId))) {
            addAttr(new TextColorAttr(attrResId));
        }
    }

    static class TextColorAttr extends Attr<TextView> {
        public TextColorAttr(int resId) {
            super(resId);
        }

        @Override
        protected void applySkin(TextView view, Skin skin, int attrResId) {
            view.setTextColor(ResourcesUtils.getColorStateList(view.getContext(), skin, attrResId));
        }
    }
}
