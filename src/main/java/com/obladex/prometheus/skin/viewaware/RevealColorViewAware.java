/*
 * Registers the fixed profile_reveal color, as both key and resource, on every RevealColorView,
 * and sets the skin's version as the reveal color.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.RevealColorView;

/**
 * Skin support for RevealColorView: the color it floods the profile header with.
 */
@BindView(RevealColorView.class)
public class RevealColorViewAware extends ColorAttrsAware<RevealColorView> {

    @Override
    public void obtainAttributes(Context context, RevealColorView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        // No attribute is read, so each view uses profile_reveal whatever its layout says.
        addColorAttr(R.color.profile_reveal, R.color.profile_reveal);
    }

    @Override
    protected void applyColor(RevealColorView view, int key, int color) {
        view.setRevealColor(color);
    }
}
