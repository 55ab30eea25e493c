/*
 * Edits a Weight by showing a WeightDialogFragment seeded with its pounds value and display unit.
 * The picked value is stored back in pounds on the same Weight object, which is then passed to the
 * callback.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.app.FragmentManager;
import android.os.Bundle;

import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.UnitConverter;
import com.obladex.prometheus.model.Weight;
import com.obladex.prometheus.ui.profile.SettingDialogFragment;
import com.obladex.prometheus.ui.profile.WeightDialogFragment;

public class WeightEditor implements ValueEditor<Weight> {

    private FragmentManager mFragmentManager;

    public WeightEditor(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    @Override
    public void editValue(final Weight weight, final ValueEditCallback<Weight> callback, ValueRange<Weight> weightRange) {
        showWeightPicker(weight, callback);
    }

    private void showWeightPicker(final Weight weight, final ValueEditCallback<Weight> callback) {
        WeightDialogFragment weightDialogFragment = WeightDialogFragment.newInstance(new SettingDialogFragment.PickerChangedListener() {
            @Override
            public void pickerDidChanged(Bundle extras) {
                // The dialog reports the weight in the display unit's terms. It is stored
                // unchanged for the US unit system and converted from kilograms for any other.
                double weightInUnitSystem = extras.getDouble("weight");
                if (weight.displayUnit == Constants.UNIT_SYSTEM_US) {
                    // The caller's Weight is changed in place, and the callback receives that same
                    // instance.
                    weight.weightInPounds = weightInUnitSystem;
                } else {
                    weight.weightInPounds = UnitConverter.convertKgToPound(weightInUnitSystem);
                }
                callback.onValueEdit(weight);
            }
        }, weight.weightInPounds, weight.displayUnit);
        weightDialogFragment.show(mFragmentManager, "weight_picker");
    }

}
