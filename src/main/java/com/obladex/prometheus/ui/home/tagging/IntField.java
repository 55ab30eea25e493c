/*
 * An integer field that shows its value as plain decimal text and picks new values through an
 * IntEditor dialog.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;

public class IntField extends ValueField<Integer> {

    public IntField(int labelResId, int value, int size, IntEditor intEditor) {
        super(labelResId, value, size, intEditor);
    }

    @Override
    protected String formatValue(Context context, Integer value) {
        return String.valueOf(value);
    }
}
