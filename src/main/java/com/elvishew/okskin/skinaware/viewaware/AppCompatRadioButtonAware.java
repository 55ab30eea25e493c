/*
 * Keeps an AppCompatRadioButton in step with skin changes. The base ViewAware applies the
 * background attributes first, then the button's check mark is re-tinted with a checkable color
 * state list built from the new skin.
 */
package com.elvishew.okskin.skinaware.viewaware;

import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatRadioButton;

import com.elvishew.okskin.Skin;
import com.elvishew.okskin.annotations.BindView;

/**
 * A wrapper of {@link AppCompatRadioButton} aware of skin changes.
 */
@BindView(AppCompatRadioButton.class)
public class AppCompatRadioButtonAware extends ViewAware<AppCompatRadioButton>
        implements AppCompatViewAware<AppCompatRadioButton> {

    @Override
    public boolean hasAttr() {
        // Returns true even when no background attributes were parsed, because applyCompatAttrs
        // always has a button tint to set.
        return true;
    }

    @Override
    public void onSkinChanged(Skin skin) {
        super.onSkinChanged(skin);

        applyCompatAttrs(getView(), skin);
    }

    @Override
    public void applyCompatAttrs(AppCompatRadioButton view, Skin skin) {
        CompoundButtonCompat.setButtonTintList(view,
                AppCompatDrawableManager.get().createCheckableButtonColorStateList(view.getContext(), skin));
    }

}
