/*
 * Keeps the card background color resource a layout assigns and, each time a skin is applied,
 * resolves the skin's version and sets it on the CardView.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;

/**
 * Skin support for CardView: the card background color, when a layout sets one.
 */
@BindView(CardView.class)
public class CardViewAware extends ColorAttrsAware<CardView> {

    @Override
    public void obtainAttributes(Context context, CardView view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        // With a default of 0, a card without cardBackgroundColor keeps its own background across
        // skins.
        addColorAttr(context, attrs, R.attr.cardBackgroundColor, 0);
    }

    @Override
    protected void applyColor(CardView view, int key, int color) {
        view.setCardBackgroundColor(color);
    }
}
