package com.elvishew.okskin.skinaware.viewaware;

import android.view.View;

import com.elvishew.okskin.Skin;

/**
 * A view aware that also re-applies the tints AppCompat gives the view from the theme.
 */
public interface AppCompatViewAware<V extends View> {

    void applyCompatAttrs(V view, Skin skin);
}
