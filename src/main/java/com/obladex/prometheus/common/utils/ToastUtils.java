/*
 * Shows a short toast from either a literal string or a string resource id, and both overloads use
 * Toast.LENGTH_SHORT and show it at once.
 */
package com.obladex.prometheus.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int textResId) {
        Toast.makeText(context, textResId, Toast.LENGTH_SHORT).show();
    }
}
