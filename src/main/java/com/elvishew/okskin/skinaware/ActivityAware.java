/*
 * Adapts an Activity to skin-change notifications by passing its window's decor view to
 * OkSkin.applySkin; the skin argument is not used.
 */
package com.elvishew.okskin.skinaware;

import android.app.Activity;

import com.elvishew.okskin.OkSkin;
import com.elvishew.okskin.Skin;

/**
 * The wrapper of {@link Activity}.
 */
public class ActivityAware implements SkinAware {

    private Activity activity;

    public ActivityAware(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSkinChanged(Skin skin) {
        OkSkin.applySkin(activity.getWindow().getDecorView());
    }

}
