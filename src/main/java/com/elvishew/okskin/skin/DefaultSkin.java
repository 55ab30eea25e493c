package com.elvishew.okskin.skin;

import android.content.Context;

import com.elvishew.okskin.Skin;

/**
 * No skin: it has no resource of its own, so every lookup falls back to the app's resources.
 */
public class DefaultSkin extends Skin {

    public DefaultSkin(Context context) {
        super(context.getResources());
    }

    @Override
    protected int findSkinResId(int resId) {
        return 0;
    }
}
