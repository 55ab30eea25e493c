package com.elvishew.okskin.skinaware;

import com.elvishew.okskin.Skin;

/**
 * Something that re-applies its resources when the skin changes.
 */
public interface SkinAware {

    void onSkinChanged(Skin skin);
}
