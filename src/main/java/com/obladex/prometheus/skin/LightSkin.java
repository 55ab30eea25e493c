/*
 * Light skin that tints the activity card backgrounds and the plus icon with colorAccent, draws
 * the profile background as a flat colorAccent fill and uses story_background for home. Its
 * RES_MAP is never filled, so mapping lookups fall to BaseSkin and return 0, and requests that are
 * not special-cased go to InAppSkin.
 */
package com.obladex.prometheus.skin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.SparseIntArray;

import com.elvishew.okskin.exception.ColorNotFoundException;
import com.elvishew.okskin.exception.DrawableNotFoundException;
import com.obladex.prometheus.R;

public class LightSkin extends BaseSkin {

    private static final SparseIntArray RES_LINK = new SparseIntArray();
    private static SparseIntArray RES_MAP = new SparseIntArray();
    static {
        // Linked to colorAccent, which BaseSkin then hands to InAppSkin because no mapping exists.
        RES_LINK.put(R.color.session_card_activity_content_background,
                R.color.colorAccent);
        RES_LINK.put(R.color.notable_card_activity_background,
                R.color.colorAccent);
    }

    public LightSkin(Context context, String skinName) {
        super(context, skinName);
    }

    @Override
    public Drawable getDrawable(@DrawableRes int drawableResId) throws DrawableNotFoundException {
        if (drawableResId == R.drawable.profile_background) {
            int color;
            try {
                // Goes through this skin's getColor, so a skinned colorAccent is used when
                // InAppSkin has one, and otherwise the plain app color.
                color = getColor(R.color.colorAccent);
            } catch (ColorNotFoundException e) {
                color = ContextCompat.getColor(getContext(), R.color.colorAccent);
            }
            return new ColorDrawable(color);
        } else if (drawableResId == R.drawable.home_background) {
            return ContextCompat.getDrawable(getContext(), R.drawable.story_background);
        }
        return super.getDrawable(drawableResId);
    }

    @Override
    public int getColor(@ColorRes int colorResId) throws ColorNotFoundException {
        if (colorResId == R.color.plusIconColorAccent) {
            // The recursion ends after one step: colorAccent is not plusIconColorAccent, so the
            // second call takes the BaseSkin path.
            return getColor(R.color.colorAccent);
        }
        return super.getColor(colorResId);
    }

    @Override
    protected int getLinkedResId(int resId) {
        int linkedResId = RES_LINK.get(resId);
        if (linkedResId == 0) {
            linkedResId = super.getLinkedResId(resId);
        }
        return linkedResId;
    }

    @Override
    protected int getMappedResId(int resId) {
        int mappedResId = RES_MAP.get(resId);
        if (mappedResId == 0) {
            mappedResId = super.getMappedResId(resId);
        }
        return mappedResId;
    }
}
