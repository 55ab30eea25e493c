/*
 * Holds the supported skins as ints plus the default one, storing the passed array itself rather
 * than a copy.
 */
package com.obladex.prometheus.skin;

import android.support.annotation.NonNull;

public class SkinInfo {
    @NonNull
    public int[] supportedSkins;
    public int defaultSkin;

    public SkinInfo(@NonNull int[] supportedSkins, int defaultSkin) {
        this.supportedSkins = supportedSkins;
        this.defaultSkin = defaultSkin;
    }
}
