/*
 * A text length field that shows the stored string unchanged and picks new values through a
 * LengthMeasurementEditor, which returns the number and unit as text.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;

/**
 * A length in the text form of PoolLengthMeasurement, e.g. "25 m".
 */
public class LengthMeasurementField extends ValueField<String> {

    public LengthMeasurementField(int labelResId, String length, int size,
                                  LengthMeasurementEditor lengthMeasurementEditor) {
        super(labelResId, length, size, lengthMeasurementEditor);
    }

    @Override
    protected String formatValue(Context context, String length) {
        return length;
    }
}
