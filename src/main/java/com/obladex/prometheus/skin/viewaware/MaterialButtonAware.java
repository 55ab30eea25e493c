/*
 * Passes the skin's version of the layout's buttonColor resource to the MaterialButton's
 * setButtonColor.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.MaterialButton;

/**
 * Skin support for MaterialButton: the button color, when a layout sets one.
 */
@BindView(MaterialButton.class)
public class MaterialButtonAware extends ColorAttrsAware<MaterialButton> {

    @Override
    public void obtainAttributes(Context context, MaterialButton view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        // With a default of 0, a button without buttonColor gets no Attr and skins leave it alone.
        addColorAttr(context, attrs, R.attr.buttonColor, 0);
    }

    @Override
    protected void applyColor(MaterialButton view, int key, int color) {
        view.setButtonColor(color);
    }
}
