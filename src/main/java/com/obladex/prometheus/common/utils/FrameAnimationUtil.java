package com.obladex.prometheus.common.utils;

public class FrameAnimationUtil {

    /**
     * Asset paths of numbered frames: prefix + "0.png" up to prefix + (frameCount - 1) + ".png".
     */
    public static String[] getAssetNames(String prefix, int frameCount) {
        String[] names = new String[frameCount];
        for (int i = 0; i < frameCount; i++) {
            names[i] = prefix + i + ".png";
        }
        return names;
    }
}
