/*
 * Light skin that replaces the home background drawable outright and checks its own resource map
 * before falling back to LightSkin's mapping and linking. Each override uses its own entry when
 * one exists and defers to the superclass otherwise.
 */
package com.obladex.prometheus.skin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;

import com.elvishew.okskin.exception.DrawableNotFoundException;
import com.obladex.prometheus.R;

public class SwarovskiSkin extends LightSkin {

    /**
     * SparseIntArray.get returns 0 for a missing key, and getMappedResId treats 0 as "no entry",
     * which works because Android resource ids are never 0.
     */
    private static SparseIntArray RES_MAP = new SparseIntArray();
    static {
        RES_MAP.put(R.drawable.circle_progress_activity_background, R.drawable.ic_progress_background_standalone);
    }
    /**
     * No entries are added here, so getLinkedResId as written always delegates to the superclass.
     */
    private static final SparseIntArray RES_LINK = new SparseIntArray();

    public SwarovskiSkin(Context context, String name) {
        super(context, name);
    }

    @Override
    public Drawable getDrawable(@DrawableRes int resId) throws DrawableNotFoundException {
        // Returns before the superclass lookup, so any mapping LightSkin has for home_background
        // is bypassed.
        if (resId == R.drawable.home_background) {
            return ContextCompat.getDrawable(getContext(), R.drawable.story_background_spa);
        }

        return super.getDrawable(resId);
    }

    @Override
    protected int getMappedResId(int resId) {
        int mappedId = RES_MAP.get(resId);
        if (mappedId == 0) {
            mappedId = super.getMappedResId(resId);
        }

        return mappedId;
    }

    @Override
    protected int getLinkedResId(int resId) {
        int linkedResId = RES_LINK.get(resId);
        if (linkedResId == 0) {
            linkedResId = super.getLinkedResId(resId);
        }
        return linkedResId;
    }
}
