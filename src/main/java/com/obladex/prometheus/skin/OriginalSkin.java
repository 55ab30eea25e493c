package com.obladex.prometheus.skin;

import android.content.Context;

/**
 * The app's own look. No resource carries its suffix, so every lookup falls back to the app's
 * resources, after BaseSkin's links.
 */
public class OriginalSkin extends BaseSkin {

    public OriginalSkin(Context context) {
        super(context, "original");
    }
}
