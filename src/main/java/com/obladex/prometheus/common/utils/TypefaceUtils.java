/*
 * Hands out one cached Typeface per weight, creating each lazily from a system sans-serif family,
 * and applies it, or a text appearance style, to a TextView.
 */
package com.obladex.prometheus.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The app's three text weights: 0 light, 1 regular, 2 medium.
 */
public class TypefaceUtils {

    private static final String[] FAMILIES = {"sans-serif-light", "sans-serif", "sans-serif-medium"};

    private static final Typeface[] sTypefaces = new Typeface[FAMILIES.length];

    public static synchronized Typeface getTypeface(Context context, int weight) {
        // Out-of-range weights are clamped instead of failing, so -1 maps to light (0) and 5 maps
        // to medium (2).
        int index = Math.max(0, Math.min(FAMILIES.length - 1, weight));
        // The cache is filled on first use under the class lock, so each family is created at most
        // once.
        if (sTypefaces[index] == null) {
            sTypefaces[index] = Typeface.create(FAMILIES[index], Typeface.NORMAL);
        }
        return sTypefaces[index];
    }

    public static void applyTypeface(TextView textView, int weight) {
        textView.setTypeface(getTypeface(textView.getContext(), weight));
    }

    public static void applyTextAppearance(TextView textView, int styleResId) {
        textView.setTextAppearance(textView.getContext(), styleResId);
    }
}
