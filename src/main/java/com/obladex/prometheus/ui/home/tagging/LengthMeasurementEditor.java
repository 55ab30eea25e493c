package com.obladex.prometheus.ui.home.tagging;

import android.app.FragmentManager;

import com.obladex.prometheus.model.PoolLengthMeasurement;

/**
 * Edits a length in the text form of PoolLengthMeasurement, picking the number and the unit
 * (1 metres, 2 yards). The range holds the smallest and largest number as text; with a null range
 * any number from 1 up can be picked.
 */
public class LengthMeasurementEditor implements ValueEditor<String> {

    private static final int UNIT_METER = 1;
    private static final int UNIT_YARD = 2;

    private FragmentManager mFragmentManager;
    private int mTitleResId;

    public LengthMeasurementEditor(FragmentManager fragmentManager, int titleResId) {
        mFragmentManager = fragmentManager;
        mTitleResId = titleResId;
    }

    @Override
    public void editValue(String oldValue, final ValueEditCallback<String> callback, ValueRange<String> valueRange) {
        PoolLengthMeasurement length = PoolLengthMeasurement.string2LengthModel(oldValue);
        IntEditor.NumberPickerDialogFragment dialogFragment = IntEditor.NumberPickerDialogFragment.newInstance(
                mTitleResId, new IntEditor.NumberPickerDialogFragment.OnPickedListener() {
                    @Override
                    public void onPicked(int[] values) {
                        callback.onValueEdit(PoolLengthMeasurement.StringOf(values[0], values[1]));
                    }
                });
        dialogFragment.addColumn(valueRange != null ? Integer.parseInt(valueRange.getStart()) : 1,
                valueRange != null ? Integer.parseInt(valueRange.getEnd()) : Integer.MAX_VALUE,
                length.value, null);
        dialogFragment.addColumn(UNIT_METER, UNIT_YARD, length.unit, new String[]{
                PoolLengthMeasurement.outputUnit(UNIT_METER), PoolLengthMeasurement.outputUnit(UNIT_YARD)});
        dialogFragment.show(mFragmentManager, "length_picker");
    }
}
