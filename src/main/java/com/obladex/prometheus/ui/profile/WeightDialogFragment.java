/*
 * Shows a weight picker dialog whose whole-number and tenths wheels are filled from a stored
 * weight in pounds, shown either as pounds or converted to kilograms, and passes the chosen value
 * back through the listener. onCreateDialog sets the wheel ranges and, optionally, a
 * pounds/kilograms wheel. setUserProfileForPicker then maps the weight to wheel indices and saves
 * the rounding remainder and the starting indices. Changing the unit wheel switches viewMode and
 * reruns that mapping from the stored weight. On OK, onClick rebuilds the number from the indices,
 * adds the remainder back in kilogram mode if the wheels were not moved, and sends the weight and
 * unit in a Bundle.
 */
package com.obladex.prometheus.ui.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.UnitConverter;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.widget.BoundedDialog;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.common.widget.ShineNumberPicker;

import java.math.BigDecimal;

public class WeightDialogFragment extends SettingDialogFragment implements ShineDialogBuilder.OnClickOnShineDialog {
    /**
     * Integral wheel index 0 shows MIN_INTEGRAL_KG, so the 625 entries cover 10 to 634 kg; the
     * pound pair below gives 22 to 1399 lbs in the same way.
     */
    public static final int MIN_INTEGRAL_KG = 10;
    public static final int NUMBER_OF_COMPONENT_INTEGRAL_KG = 625;
    public static final int MIN_INTEGRAL_LBS = 22;
    public static final int NUMBER_OF_COMPONENT_INTEGRAL_LBS = 1378;
    // minimum value of fractional part (e.g. 4 in 6.4kg user input) by default
    public static final int MIN_FRACTIONAL_LBS_KG = 0;
    /**
     * Ten entries, shown as .0 through .9, so each fractional index counts tenths of a unit.
     */
    public static final int NUMBER_OF_COMPONENT_FRACTIONAL_LBS_KG = 10;
    /**
     * Unit wheel positions; they must match the order of the labels set in initWeightUnitPicker,
     * where pounds come first.
     */
    private static final int UNIT_KILOGRAM_INDEX = 1;
    private static final int UNIT_POUND_INDEX = 0;
    private ShineNumberPicker numberPickerForIntegral;
    private ShineNumberPicker numberPickerForFractional;
    private TextView unitTextView;
    /**
     * Weight given to newInstance, taken as pounds: used as is in pound mode and converted to
     * kilograms in metric mode.
     */
    private double userWeight;
    //lbs or kg
    private int viewMode;
	/**
	 * Read only in onCreateDialog, so it must be set before the dialog is created.
	 */
	private boolean enableSelectUnit = false;
	private ShineNumberPicker mWeightUnitPicker;
	/**
	 * Gap between the exact weight in the current unit and the value the two wheels can show; it
	 * can be positive or negative.
	 */
	private double remainder = 0;
	/**
	 * Wheel indices as first set from userWeight; onClick compares against them to tell whether
	 * the user moved the wheels.
	 */
	private int initialIntegralIndex;
	private int initialFractionalIndex;
	
	/**
	 * Stores weight and unit mode directly on the new instance; unitInt is compared against
	 * Constants.UNIT_SYSTEM_US and UNIT_SYSTEM_METRIC.
	 */
	public static WeightDialogFragment newInstance(Object listener, double weight, int unitInt) {
		WeightDialogFragment dialog = new WeightDialogFragment();
		dialog.checkListener(listener);
        dialog.userWeight = weight;
        dialog.viewMode = unitInt;
		return dialog;
	}
	
	public void setEnableSelectUnit(boolean enable) {
		this.enableSelectUnit = enable;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        customView = getActivity().getLayoutInflater().inflate(R.layout.dialog_change_weight, null, false);

        numberPickerForIntegral = (ShineNumberPicker) customView.findViewById(R.id.integral_weight_picker);
        // Blocking descendant focus keeps the picker's child views from taking focus; the same is
        // done for the other two wheels.
        numberPickerForIntegral.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        numberPickerForFractional = (ShineNumberPicker) customView.findViewById(R.id.fractional_weight_picker);
        numberPickerForFractional.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Ranges and labels are set before setUserProfileForPicker writes indices into the wheels.
        initIntegralPicker((viewMode == Constants.UNIT_SYSTEM_US));
        initFractionalPicker();

        unitTextView = (TextView) customView.findViewById(R.id.unit_weight_tv);
        mWeightUnitPicker = (ShineNumberPicker)customView.findViewById(R.id.weight_unit_picker);
        mWeightUnitPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // With unit selection on, the unit wheel replaces the fixed label; otherwise the label
        // shows lbs or kg for the current mode.
        if (enableSelectUnit) {
        	unitTextView.setVisibility(View.GONE);
        	mWeightUnitPicker.setVisibility(View.VISIBLE);
        	initWeightUnitPicker();
        } else {
        	unitTextView.setVisibility(View.VISIBLE);
        	mWeightUnitPicker.setVisibility(View.GONE);
        	if (viewMode == Constants.UNIT_SYSTEM_US) {
            	unitTextView.setText(getString(R.string.lbs));
            } else {
            	unitTextView.setText(getString(R.string.kg));
            }
        }
        
        setUserProfileForPicker();

        BoundedDialog dialog = null;
        // When shouldShowAlert is false, no dialog is built and null is returned.
        if (DialogUtils.shouldShowAlert(getActivity())) {
            // Button order matters: onClick treats which == 1, the OK entry here, as confirm.
            String[] buttons = {getString(android.R.string.cancel), getString(android.R.string.ok)};
            ShineDialogBuilder shineDialogBuilder = new ShineDialogBuilder(getActivity(),
                    buttons);
            shineDialogBuilder.setTitle(R.string.alert_set_weight);
            shineDialogBuilder.setCustomView(customView);
            shineDialogBuilder.setDelegate(this);
            dialog = shineDialogBuilder.create();
        }
        return dialog;
    }
	
	private void initWeightUnitPicker() {
		mWeightUnitPicker.setMinValue(0);
		mWeightUnitPicker.setMaxValue(1);
		mWeightUnitPicker.setDisplayedValues(new String[]{getString(R.string.pounds),
				getString(R.string.kilograms)});
		// On a unit change the mode is switched and the number wheels are rebuilt from the stored
		// userWeight, so values already picked in the old unit are not carried over.
		mWeightUnitPicker.setOnValueChangedListener(new ShineNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(ShineNumberPicker picker, int oldVal, int newVal) {
            	// update view mode by the current select unit
            	if (newVal == UNIT_POUND_INDEX) {
            		viewMode = Constants.UNIT_SYSTEM_US;
            		mWeightUnitPicker.setValue(UNIT_POUND_INDEX);
        		} else {
        			viewMode = Constants.UNIT_SYSTEM_METRIC;
        			mWeightUnitPicker.setValue(UNIT_KILOGRAM_INDEX);
        		}
            	
            	updateNumberPicker();
            	
                picker.requestFocus();
            }
        });
		
		// The starting position follows the mode passed to newInstance.
		if (viewMode == Constants.UNIT_SYSTEM_US) {
			mWeightUnitPicker.setValue(UNIT_POUND_INDEX);
		} else {
			mWeightUnitPicker.setValue(UNIT_KILOGRAM_INDEX);
		}
	}
	
	/**
	 * Reloads the integral wheel's range and labels for the current mode, then recomputes both
	 * wheel positions from userWeight.
	 */
	private void updateNumberPicker() {
		numberPickerForFractional.clear();
    	numberPickerForIntegral.clear();
    	
    	if (viewMode == Constants.UNIT_SYSTEM_US) {
    		numberPickerForIntegral.setMaxValue(NUMBER_OF_COMPONENT_INTEGRAL_LBS-1);
    		numberPickerForIntegral.setDisplayedValues(displayedValuesForLbsIntegralPicker());
    	} else {
    		numberPickerForIntegral.setMaxValue(NUMBER_OF_COMPONENT_INTEGRAL_KG-1);
    		numberPickerForIntegral.setDisplayedValues(displayedValuesForKgIntegralPicker());
    	}
    	
    	setUserProfileForPicker();
	}

    /**
     * Maps userWeight to wheel indices for the current mode. Example in kilograms, weight 70.26:
     * integerPart 70, fractionalPart round(2.6) = 3, indices 60 and 3, remainder about -0.04.
     */
    private void setUserProfileForPicker() {
        int MIN_INTEGRAL = MIN_INTEGRAL_LBS;
        int MIN_FRACTIONAL = MIN_FRACTIONAL_LBS_KG;
        float weight = (float)this.userWeight;
        // Metric mode converts from pounds and uses the kilogram minimum; pound mode keeps the
        // defaults set above.
        if (viewMode == Constants.UNIT_SYSTEM_METRIC) {
        	MIN_INTEGRAL = MIN_INTEGRAL_KG;
        	weight = (float) UnitConverter.convertPoundToKg((float)userWeight);
        }
        
        //rounding weight
        int integerPart = (int) (new BigDecimal(weight).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
        // integerPart above is the weight rounded half up to two decimals and then truncated, so
        // 150.996 becomes 151, not 150. The tenths digit rounds to nearest: 150.96 gives
        // round(9.6) = 10, which carries into integerPart as 151.0.
        int fractionalPart = Math.round((weight - integerPart) * 10);
        if (fractionalPart >= NUMBER_OF_COMPONENT_FRACTIONAL_LBS_KG) {
            integerPart++;
            fractionalPart = 0;
        }
        
        // Whatever the wheels cannot show; for 70.26 shown as 70.3 it is about -0.04.
        remainder = weight - (integerPart + (fractionalPart / 10.0f));
        // Subtracting the minimums turns values into wheel indices; 70 kg becomes index 60.
        initialIntegralIndex = integerPart - MIN_INTEGRAL;
        initialFractionalIndex = fractionalPart - MIN_FRACTIONAL;
        numberPickerForIntegral.setValue(integerPart - MIN_INTEGRAL);
        numberPickerForFractional.setValue(fractionalPart - MIN_FRACTIONAL);
    }

    /**
     * Label i is i + 22, giving 22 through 1399.
     */
    private String[] displayedValuesForLbsIntegralPicker() {
        String[] displayedValues = new String[NUMBER_OF_COMPONENT_INTEGRAL_LBS];
        for (int i = 0; i < displayedValues.length; i++) {
            displayedValues[i] = String.valueOf(i + MIN_INTEGRAL_LBS);
        }
        return displayedValues;
    }
    
    /**
     * Label i is i + 10, giving 10 through 634.
     */
    private String[] displayedValuesForKgIntegralPicker() {
        String[] displayedValues = new String[NUMBER_OF_COMPONENT_INTEGRAL_KG];
        for (int i = 0; i < displayedValues.length; i++) {
            displayedValues[i] = String.valueOf(i + MIN_INTEGRAL_KG);
        }
        return displayedValues;
    }

    /**
     * Labels .0 to .9, one for each tenth.
     */
    private String[] displayedValuesForFractionalPicker() {
        String[] displayedValues = new String[NUMBER_OF_COMPONENT_FRACTIONAL_LBS_KG];
        for (int i = 0; i < displayedValues.length; i++) {
            displayedValues[i] = "." + String.valueOf(i + MIN_FRACTIONAL_LBS_KG);
        }
        return displayedValues;
    }

    /**
     * isLBS selects the pound or kilogram range; both start at index 0.
     */
    private void initIntegralPicker(boolean isLBS) {
    	if (isLBS) {
    		numberPickerForIntegral.setMaxValue(NUMBER_OF_COMPONENT_INTEGRAL_LBS - 1);
            numberPickerForIntegral.setMinValue(0);
            numberPickerForIntegral.setDisplayedValues(displayedValuesForLbsIntegralPicker());
    	} else {
            numberPickerForIntegral.setMaxValue(NUMBER_OF_COMPONENT_INTEGRAL_KG - 1);
            numberPickerForIntegral.setMinValue(0);
            numberPickerForIntegral.setDisplayedValues(displayedValuesForKgIntegralPicker());
    	}
    }

    private void initFractionalPicker() {
        numberPickerForFractional.setMaxValue(NUMBER_OF_COMPONENT_FRACTIONAL_LBS_KG - 1);
        numberPickerForFractional.setMinValue(0);
        numberPickerForFractional.setDisplayedValues(displayedValuesForFractionalPicker());
    }

    @Override
    public void onClick(TextView v, int which, int tag) {
        // Index 1 is OK in the button array built in onCreateDialog; any other button only
        // dismisses.
        if (which == 1) {
            //confirm
            int integralIndex = numberPickerForIntegral.getValue();
            int fractionalIndex = numberPickerForFractional.getValue();
            double result;
            // Pound example: indices 128 and 5 give 128 + 22 + 0.5 = 150.5.
            if (viewMode == Constants.UNIT_SYSTEM_US) {
            	result = integralIndex + MIN_INTEGRAL_LBS + (fractionalIndex / 10f);
            } else {
            	result = integralIndex + MIN_INTEGRAL_KG + (fractionalIndex / 10f);
            	// The remainder is added only in kilogram mode, and only when both wheels are
            	// still where setUserProfileForPicker put them, so an untouched 70.3 returns the
            	// exact converted 70.26.
            	if (integralIndex == initialIntegralIndex && fractionalIndex == initialFractionalIndex) {
            		result += remainder;
            	}
            }
            // The result is in the unit named by unit_mode; id_layout carries this dialog's layout
            // id to the listener.
            Bundle bundle = new Bundle();
            bundle.putInt("id_layout", R.layout.dialog_change_weight); 
            bundle.putDouble("weight", result);
            bundle.putInt("unit_mode", viewMode);
            listener.pickerDidChanged(bundle);
        }
        
        dismiss();
    }

}
