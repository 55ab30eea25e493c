/*
 * Lets the user pick a weight on a whole-number wheel and a tenths wheel, with a fixed unit label.
 * Kilograms start at 10 in the metric system and pounds start at 22 in the US system. Both wheels
 * count positions from 0, so setWeight subtracts the unit's minimum before splitting the weight
 * into a whole position and a tenth, and onClick adds it back. For metric, the leftover below a
 * tenth is kept and returned, so an untouched dialog reports its input.
 */
package com.obladex.prometheus.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.widget.ShineNumberPicker;

import java.math.BigDecimal;

public class WeightPickerDialog extends EvlariaDialog implements DialogInterface.OnClickListener {
    private static final String TAG = "WeightPickerDialog";

    /**
     * OK is the second entry of the {cancel, ok} button array.
     */
    private static final int INDEX_OK = 1;
    private static final int PICKER_MINIMUM = 0;

    // Interval for picker's integer adapter weight metric
    private static final String INTEGER_FORMAT_METRIC = "%.0f";
    private static final int INTEGER_INTERVAL = 1;
    private static final int INTEGER_MINIMUM_VALUE_METRIC = 10;
    /**
     * 625 positions, covering 10 to 634 kg.
     */
    private static final int INTEGER_STEPS_METRIC = 625;

    // Interval for picker's decimal adapter
    private static final String DECIMAL_FORMAT_METRIC = "%.1f";
    private static final float DECIMAL_INTERVAL_METRIC = 0.1F;
    private static final float DECIMAL_MINIMUM_VALUE_METRIC = 0.0F;
    /**
     * Ten tenth positions, .0 to .9.
     */
    private static final int DECIMAL_STEPS_METRIC = 10;

    // Interval for picker's integer adapter weight us
    private static final String INTEGER_FORMAT_US = "%.0f";
    private static final int INTEGER_MINIMUM_VALUE_US = 22;
    /**
     * 1378 positions, covering 22 to 1399 lbs.
     */
    private static final int INTEGER_STEPS_US = 1378;

    // Interval for picker's decimal adapter
    private static final String DECIMAL_FORMAT_US = "%.1f";
    private static final float DECIMAL_INTERVAL_US = 0.1F;
    private static final int DECIMAL_MINIMUM_VALUE_US = 0;
    private static final int DECIMAL_STEPS_US = 10;

    private ShineNumberPicker mIntegerPicker;
    private ShineNumberPicker mDecimalPicker;
    private ShineNumberPicker mUnitPicker;
    private TextView mUnitTv;
    private int mUnit;
    private OnWeightSetListener mListener;
    /**
     * setWeight sets this for both units, but onClick adds it back only for metric.
     */
    private double remainder;

    public WeightPickerDialog(Context context, double weight, int unit, OnWeightSetListener listener) {
        super(context);
        setNoMessage();
        mUnit = unit;
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_change_weight, null);
        mIntegerPicker = (ShineNumberPicker) customView.findViewById(R.id.integral_weight_picker);
        mDecimalPicker = (ShineNumberPicker) customView.findViewById(R.id.fractional_weight_picker);
        mUnitPicker = (ShineNumberPicker) customView.findViewById(R.id.weight_unit_picker);
        mUnitTv = (TextView) customView.findViewById(R.id.unit_weight_tv);
        mIntegerPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mDecimalPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mUnitPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The wheels are filled before setWeight picks positions on them.
        if (unit == Constants.UNIT_SYSTEM_US) {
            initValuePicker(mIntegerPicker, INTEGER_STEPS_US, INTEGER_MINIMUM_VALUE_US, INTEGER_INTERVAL,
                    INTEGER_FORMAT_US);
            initValuePicker(mDecimalPicker, DECIMAL_STEPS_US, DECIMAL_MINIMUM_VALUE_US, DECIMAL_INTERVAL_US,
                    DECIMAL_FORMAT_US);
        } else {
            initValuePicker(mIntegerPicker, INTEGER_STEPS_METRIC, INTEGER_MINIMUM_VALUE_METRIC, INTEGER_INTERVAL,
                    INTEGER_FORMAT_METRIC);
            initValuePicker(mDecimalPicker, DECIMAL_STEPS_METRIC, DECIMAL_MINIMUM_VALUE_METRIC, DECIMAL_INTERVAL_METRIC,
                    DECIMAL_FORMAT_METRIC);
        }
        setWeight(weight, unit);
        mUnitTv.setVisibility(View.VISIBLE);
        mUnitPicker.setVisibility(View.GONE);
        if (unit == Constants.UNIT_SYSTEM_US) {
            mUnitTv.setText(getContext().getResources().getString(R.string.lbs));
        } else {
            mUnitTv.setText(getContext().getResources().getString(R.string.kg));
        }
        setCustomView(customView);
        String[] buttonTexts = new String[] { context.getResources().getString(R.string.alert_cancel),
                context.getResources().getString(R.string.alert_ok) };
        setButton(buttonTexts, this);
        mListener = listener;
        MLog.i(TAG, "create dialog, weight=" + weight);
    }

    /**
     * Position i reads startValue + i * interval, so it sits i steps above the minimum. For
     * example, metric whole-kilogram position 60 reads 70.
     */
    private void initValuePicker(ShineNumberPicker picker, int maxValue, float startValue, float interval,
            String format) {
        picker.setMinValue(PICKER_MINIMUM);
        picker.setMaxValue(maxValue - 1);
        float val = startValue;
        String[] valueList = new String[maxValue];
        for (int i = 0; i < maxValue; i++) {
            valueList[i] = String.format(format, val);
            val += interval;
        }
        picker.setDisplayedValues(valueList);
    }

    private void setWeight(double userWeight, int unit) {
        // Turns the weight into a position offset, so 70.46 kg becomes 60.46.
        double weight = (unit == Constants.UNIT_SYSTEM_US) ? (userWeight - INTEGER_MINIMUM_VALUE_US) :
                (userWeight - INTEGER_MINIMUM_VALUE_METRIC);
        BigDecimal b = new BigDecimal(weight);
        // Rounding only decides the integral part; fraction and remainder use the unrounded weight
        int integral = (int) b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        // Uses the unrounded offset. 60.46 gives round(4.6) = 5, and 60.999 with integral 61 gives
        // round(-0.01) = 0.
        int fractional = (int) Math.round(10 * (weight - integral));
        // A tenth that rounds to 10 carries into the whole part. For example, 60.97 becomes 61 and
        // 0.
        if (fractional >= 10) {
            integral += 1;
            fractional -= 10;
        }
        // For 60.46 this is about -0.04, the part below the tenth that is shown.
        remainder = weight - ((float) integral + (float) fractional / 10);
        mIntegerPicker.setValue(integral + PICKER_MINIMUM);
        mDecimalPicker.setValue(fractional + PICKER_MINIMUM);

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes for either button. Only OK computes and reports a weight.
        dismiss();
        if (mListener!=null && which==INDEX_OK) {
            int integer = mIntegerPicker.getValue();
            int decimal = mDecimalPicker.getValue();
            double weight;
            if (mUnit==Constants.UNIT_SYSTEM_US){
                // US: whole pounds plus tenths plus the 22 lb minimum. The remainder is not added,
                // so 150.46 lbs comes back as 150.5.
                weight = integer*INTEGER_INTERVAL+decimal*DECIMAL_INTERVAL_US + INTEGER_MINIMUM_VALUE_US;
            }else {
                // Metric: 60 + 0.5 + (-0.04) + 10 gives back 70.46 when the wheels are untouched.
                weight = integer*INTEGER_INTERVAL+decimal*DECIMAL_INTERVAL_METRIC +remainder+ INTEGER_MINIMUM_VALUE_METRIC;
            }
            MLog.i(TAG, "set weight:" + weight);
            mListener.onWeightSet(weight, mUnit);
        }
    }
    public interface OnWeightSetListener{
        public void onWeightSet(double weight, int unit);
    }

}
