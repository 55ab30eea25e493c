/*
 * Lets the user pick a height on two wheels, a whole part and a fraction, with a fixed unit label
 * beside them. The metric system uses metres and hundredths; the US system uses feet and inches.
 * The constructor splits the incoming height into wheel positions with getHeightOfPicker, builds
 * the fraction wheel, then the whole wheel, and then selects both positions. Moving the whole
 * wheel rebuilds the fraction wheel, which leaves out its zero entry while the whole part is zero.
 * On OK the positions are turned back into one height and reported with the unit. For metric, the
 * leftover from rounding to hundredths is added back.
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

public class HeightPickerDialog extends EvlariaDialog
        implements DialogInterface.OnClickListener, ShineNumberPicker.OnValueChangeListener {
    private static final String TAG = "HeightPickerDialog";

    /**
     * OK is the second entry of the {cancel, ok} button array.
     */
    private static final int INDEX_OK = 1;
    private static final int INTEGRAL_INDEX = 0;
    private static final int FRACTIONAL_INDEX = 1;
    private static final int PICKER_MINIMUM = 0;

    // Interval for picker's integer adapter
    private static final String INTEGER_FORMAT_METRIC = "%.0f";
    private static final int INTEGER_INTERVAL = 1;
    private static final int INTEGER_MINIMUM_VALUE = 0;
    /**
     * Three whole-metre entries, 0 to 2.
     */
    private static final int INTEGER_STEPS_METRIC = 3;

    // Interval for picker's decimal adapter
    private static final String DECIMAL_FORMAT_METRIC = "%.2f";
    private static final float DECIMAL_INTERVAL_METRIC = 0.01F;
    private static final float DECIMAL_MINIMUM_VALUE_METRIC = 0.0F;
    /**
     * One hundred fraction entries, 0.00 to 0.99.
     */
    private static final int DECIMAL_STEPS_METRIC = 100;

    // Interval for picker's integer adapter
    private static final String INTEGER_FORMAT_US = "%.0f'";
    /**
     * Nine whole-foot entries, 0' to 8'.
     */
    private static final int INTEGER_STEPS_US = 9;

    // Interval for picker's decimal adapter
    private static final String DECIMAL_FORMAT_US = "%.0f\"";
    private static final int DECIMAL_INTERVAL_US = 1;
    private static final int DECIMAL_MINIMUM_VALUE_US = 0;
    /**
     * Twelve inch entries, 0" to 11".
     */
    private static final int DECIMAL_STEPS_US = 12;
    private ShineNumberPicker mIntegerPicker;
    private ShineNumberPicker mDecimalPicker;
    private ShineNumberPicker mUnitPicker;
    private TextView mUnitTv;
    /**
     * The unit system is fixed at construction. It selects the formats, step counts and the
     * conversion in both directions.
     */
    private int mUnit;
    /**
     * Metric only: the gap between the given height and the picked metres plus hundredths, kept so
     * that onClick can add it back. For US heights it keeps its default of 0.
     */
    private double remainder;
    private OnHeightSetListener mListener;

    public HeightPickerDialog(Context context, double height, int unit, OnHeightSetListener listener) {
        super(context);
        setNoMessage();
        mUnit = unit;
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_change_height, null);
        mIntegerPicker = (ShineNumberPicker) customView.findViewById(R.id.integral_height_picker);
        mDecimalPicker = (ShineNumberPicker) customView.findViewById(R.id.fractional_height_picker);
        mUnitPicker = (ShineNumberPicker) customView.findViewById(R.id.height_unit_picker);
        mUnitTv = (TextView) customView.findViewById(R.id.unit_height_tv);
        mIntegerPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mDecimalPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mUnitPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Only the whole-part wheel is watched. Its changes reshape the fraction wheel through
        // onValueChange.
        mIntegerPicker.setOnValueChangedListener(this);
        int[] values = getHeightOfPicker(height, unit);
        boolean isIntegralZero = (values[INTEGRAL_INDEX] == PICKER_MINIMUM);
        // The fraction wheel is built before any value is set, with or without its zero entry
        // depending on the starting whole part.
        initDecimalPicker(isIntegralZero);
        if (unit == Constants.UNIT_SYSTEM_US) {
            initValuePicker(mIntegerPicker, INTEGER_STEPS_US, 0, INTEGER_INTERVAL, INTEGER_FORMAT_US);
        } else {
            initValuePicker(mIntegerPicker, INTEGER_STEPS_METRIC, 0, INTEGER_INTERVAL, INTEGER_FORMAT_METRIC);
        }
        setHeightToPicker(values[INTEGRAL_INDEX], values[FRACTIONAL_INDEX]);
        // The unit appears as fixed text and the unit wheel stays hidden, so the unit can't be
        // changed inside this dialog.
        mUnitTv.setVisibility(View.VISIBLE);
        mUnitPicker.setVisibility(View.GONE);
        if (unit == Constants.UNIT_SYSTEM_US) {
            mUnitTv.setText(getContext().getResources().getString(R.string.ft_in));
        } else {
            mUnitTv.setText(getContext().getResources().getString(R.string.m));
        }
        setCustomView(customView);
        String[] buttonTexts = new String[] { context.getResources().getString(R.string.alert_cancel),
                context.getResources().getString(R.string.alert_ok) };
        setButton(buttonTexts, this);
        mListener = listener;
        MLog.i(TAG, "create dialog, height=" + height);
    }

    /**
     * Labels position i as startValue + i * interval, so positions run from 0 to maxValue - 1 and
     * each position counts intervals. For hundredths, position 42 reads 0.42.
     */
    private void initValuePicker(ShineNumberPicker picker, int maxValue, float startValue, float interval,
            String format) {
        float val = startValue;
        String[] valueList = new String[maxValue];

        for (int i = 0; i < maxValue; i++) {
            valueList[i] = String.format(format, val);
            val += interval;
        }
        picker.setDisplayedValues(valueList);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue - 1);
    }

    private int[] getHeightOfPicker(double userHeight, int unit) {
        double height = userHeight;
        int[] values = new int[2];
        int integral;
        int fractional;
        // Metric heights are in metres. For example, 1.756 gives 1 whole metre and round(75.6) =
        // 76 hundredths.
        if (unit == Constants.UNIT_SYSTEM_METRIC) {
            integral = (int) height;
            fractional = (int) Math.round(100 * (height - integral));
            // For example, 1.996 rounds to 100 hundredths, which becomes 2 m and 0 hundredths.
            if (fractional >= DECIMAL_STEPS_METRIC) {
                // A fraction that rounds up to a full unit carries into the integral part.
                integral++;
                fractional = 0;
            }
            // For 1.756 this leaves about -0.004. onClick adds it back, so 1 + 0.76 + remainder
            // gives the input again.
            remainder = height - ((float) integral + (float) fractional / 100);
        } else {
            // US heights are in total inches. For example, 70 gives 70 / 12 = 5 feet and 70 % 12 =
            // 10 inches. Any fraction of an inch is floored away and not kept.
            integral = (int) (height / 12);
            fractional = (int) Math.floor(height % 12);
        }
        values[INTEGRAL_INDEX] = integral;
        values[FRACTIONAL_INDEX] = fractional;
        return values;
    }

    private void setHeightToPicker(int integral, int fractional) {
        // Wheel position n stands for n whole units or n fraction steps, because PICKER_MINIMUM is
        // 0.
        mIntegerPicker.setValue(integral + PICKER_MINIMUM);
        mDecimalPicker.setValue(fractional + PICKER_MINIMUM);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes for either button. Only OK computes and reports a height.
        dismiss();
        if (mListener != null && which == INDEX_OK) {
            int integer = mIntegerPicker.getValue();
            int decimal = mDecimalPicker.getValue();
            double height;
            if (mUnit == Constants.UNIT_SYSTEM_US) {
                // Feet times 12 plus inches, so 5 and 10 give 70. No remainder is applied.
                height = integer * INTEGER_INTERVAL * 12 + decimal * DECIMAL_INTERVAL_US;
            } else {
                // Metres plus hundredths plus the stored remainder. The remainder from the
                // original height is added even after the user moves a wheel.
                height = integer * INTEGER_INTERVAL + decimal * DECIMAL_INTERVAL_METRIC + remainder;
            }
            MLog.i(TAG, "set height=" + height);
            mListener.onHeightSet(height, mUnit);
        }
    }

    @Override
    public void onValueChange(ShineNumberPicker picker, int oldVal, int newVal) {
        // newVal is the whole-part position. Position 0 means zero metres or zero feet.
        boolean isZero = (newVal == 0);
        initDecimalPicker(isZero);
    }

    /**
     * Rebuilds the fraction wheel for the current unit. It gets the full list when the whole part
     * is non-zero, and otherwise the list without its zero entry.
     */
    private void initDecimalPicker(boolean isIntegralZero) {
        if (isIntegralZero) {
            if (mUnit == Constants.UNIT_SYSTEM_US) {
                initValuePickerWithOutZero(mDecimalPicker, DECIMAL_STEPS_US, DECIMAL_MINIMUM_VALUE_US,
                        DECIMAL_INTERVAL_US, DECIMAL_FORMAT_US);
            } else {
                initValuePickerWithOutZero(mDecimalPicker, DECIMAL_STEPS_METRIC, DECIMAL_MINIMUM_VALUE_METRIC,
                        DECIMAL_INTERVAL_METRIC, DECIMAL_FORMAT_METRIC);
            }
        } else {
            if (mUnit == Constants.UNIT_SYSTEM_US) {
                initValuePicker(mDecimalPicker, DECIMAL_STEPS_US, DECIMAL_MINIMUM_VALUE_US, DECIMAL_INTERVAL_US,
                        DECIMAL_FORMAT_US);
            } else {
                initValuePicker(mDecimalPicker, DECIMAL_STEPS_METRIC, DECIMAL_MINIMUM_VALUE_METRIC,
                        DECIMAL_INTERVAL_METRIC, DECIMAL_FORMAT_METRIC);
            }
        }
    }

    /**
     * Builds a wheel whose positions start at 1, so position n still means n fraction steps. For
     * metric, position 1 reads 0.01 and position 99 reads 0.99; for US the labels run from 1" to
     * 11". The label list has maxValue - 1 entries, one for each position from 1 to maxValue - 1.
     */
    private void initValuePickerWithOutZero(ShineNumberPicker picker, int maxValue, float startValue, float interval,
            String format) {
        int steps = maxValue - 1;
        picker.setMinValue(PICKER_MINIMUM + 1);
        picker.setMaxValue(steps);
        float val;
        // Labels start one step above startValue because position 0 is left out.
        if (mUnit == Constants.UNIT_SYSTEM_US) {
            val = startValue + 1;
        } else {
            val = startValue + 0.01f;
        }
        String[] valueList = new String[steps];
        for (int i = 0; i < steps; i++) {
            valueList[i] = String.format(format, val);
            val += interval;
        }
        picker.setDisplayedValues(valueList);
    }

    public interface OnHeightSetListener {
        public void onHeightSet(double height, int unit);
    }
}
