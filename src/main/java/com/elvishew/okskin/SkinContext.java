package com.elvishew.okskin;

import android.app.Activity;

import com.elvishew.okskin.skinaware.SkinAware;

import java.util.ArrayList;
import java.util.List;

/**
 * The skin awares of one activity. OkSkin keeps it on the activity's decor view.
 */
public class SkinContext {

    private List<SkinAware> skinAwares = new ArrayList<>();

    public SkinContext(Activity activity) {
    }

    public void addSkinAware(SkinAware skinAware) {
        skinAwares.add(skinAware);
    }

    public void removeSkinAware(SkinAware skinAware) {
        skinAwares.remove(skinAware);
    }

    /**
     * Notifies the awares in the order they were added.
     */
    public void notifySkinChanged(Skin skin) {
        for (SkinAware skinAware : skinAwares) {
            skinAware.onSkinChanged(skin);
        }
    }
}
