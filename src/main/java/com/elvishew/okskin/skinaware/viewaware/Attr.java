package com.elvishew.okskin.skinaware.viewaware;

import android.view.View;

import com.elvishew.okskin.Skin;

/**
 * One skin-aware attribute of a view: the resource it names is resolved against each new skin.
 */
public abstract class Attr<V extends View> {

    private int attrResId;

    public Attr(int attrResId) {
        this.attrResId = attrResId;
    }

    public void onSkinChanged(V view, Skin skin) {
        applySkin(view, skin, attrResId);
    }

    protected abstract void applySkin(V view, Skin skin, int attrResId);
}
