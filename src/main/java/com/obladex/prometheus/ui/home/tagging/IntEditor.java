/*
 * Lets the user pick an int in a dialog of number pickers, and supplies that dialog to other
 * editors as well. editValue builds a NumberPickerDialogFragment with a listener, adds one column
 * that spans the range and starts at the old value, then shows the dialog. When the dialog is
 * created it builds one picker per column. On OK it reads every picker in column order and hands
 * the array to the listener, which here passes the first entry to the callback. Columns must be
 * added before the dialog is shown, because onCreateDialog reads them.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.common.widget.ShineNumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a whole number through a picker dialog titled with the given string. With a null range any
 * value from 0 up can be picked.
 */
public class IntEditor implements ValueEditor<Integer> {

    private FragmentManager mFragmentManager;
    private int mTitleResId;

    /**
     * The title is a string resource id, used for every dialog this editor opens.
     */
    public IntEditor(FragmentManager fragmentManager, int titleResId) {
        mFragmentManager = fragmentManager;
        mTitleResId = titleResId;
    }

    @Override
    public void editValue(Integer oldValue, final ValueEditCallback<Integer> callback, ValueRange<Integer> valueRange) {
        // Each edit gets a new dialog, so its columns and listener belong to this call only.
        NumberPickerDialogFragment dialogFragment = NumberPickerDialogFragment.newInstance(mTitleResId,
                new NumberPickerDialogFragment.OnPickedListener() {
                    @Override
                    public void onPicked(int[] values) {
                        // Only one column is added below, so the array holds exactly the picked
                        // int.
                        callback.onValueEdit(values[0]);
                    }
                });
        // The range ends become the picker's min and max, both selectable; a null range gives 0 to
        // Integer.MAX_VALUE.
        dialogFragment.addColumn(valueRange != null ? valueRange.getStart() : 0,
                valueRange != null ? valueRange.getEnd() : Integer.MAX_VALUE, oldValue, null);
        // show commits a fragment transaction that runs later, so onCreateDialog reads the columns
        // after addColumn has stored them.
        dialogFragment.show(mFragmentManager, "int_picker");
    }

    /**
     * A dialog of side-by-side number pickers, one per column added, with cancel and OK buttons.
     * OK hands the picked value of every column to the listener.
     */
    public static class NumberPickerDialogFragment extends DialogFragment
            implements ShineDialogBuilder.OnClickOnShineDialog {

        private int mTitleResId;
        private OnPickedListener mListener;
        /**
         * Each column is {min, max, value}; its displayed values may be null.
         */
        private final List<int[]> mColumns = new ArrayList<>();
        /**
         * Kept parallel to mColumns: entry i holds the texts for column i, or null.
         */
        private final List<String[]> mDisplayedValues = new ArrayList<>();
        /**
         * Filled in column order by onCreateDialog, so the values read in onClick line up with the
         * columns.
         */
        private final List<ShineNumberPicker> mPickers = new ArrayList<>();

        /**
         * Sets the title and listener on a new instance; columns are added afterwards through
         * addColumn.
         */
        static NumberPickerDialogFragment newInstance(int titleResId, OnPickedListener listener) {
            NumberPickerDialogFragment dialogFragment = new NumberPickerDialogFragment();
            dialogFragment.mTitleResId = titleResId;
            dialogFragment.mListener = listener;
            return dialogFragment;
        }

        /**
         * displayedValues, when given, must hold max - min + 1 texts.
         */
        void addColumn(int min, int max, int value, String[] displayedValues) {
            // The order of calls sets the picker order, left to right, and the order of values
            // passed to onPicked.
            mColumns.add(new int[]{min, max, value});
            mDisplayedValues.add(displayedValues);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            LinearLayout pickersLayout = new LinearLayout(getActivity());
            pickersLayout.setGravity(Gravity.CENTER);
            // Cleared so that a second onCreateDialog does not append pickers to the old list,
            // which would misalign the values read in onClick.
            mPickers.clear();
            for (int i = 0; i < mColumns.size(); i++) {
                int[] column = mColumns.get(i);
                ShineNumberPicker picker = new ShineNumberPicker(getActivity());
                // Stops the picker's child views, such as its inner text field, from taking focus.
                picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                picker.setMinValue(column[0]);
                picker.setMaxValue(column[1]);
                // Null keeps the plain numbers; an array must match the range size stated on
                // addColumn.
                picker.setDisplayedValues(mDisplayedValues.get(i));
                // NumberPicker clamps a value outside the range.
                picker.setValue(column[2]);
                pickersLayout.addView(picker);
                mPickers.add(picker);
            }
            // The buttons are passed in this order, and onClick tells OK apart by comparing the
            // index with POSITIVE_INDEX.
            String[] buttons = {getString(android.R.string.cancel), getString(android.R.string.ok)};
            ShineDialogBuilder shineDialogBuilder = new ShineDialogBuilder(getActivity(), buttons);
            shineDialogBuilder.setTitle(mTitleResId);
            shineDialogBuilder.setCustomView(pickersLayout);
            shineDialogBuilder.setDelegate(this);
            return shineDialogBuilder.create();
        }

        @Override
        public void onClick(TextView textView, int index, int tag) {
            // Any other button only dismisses, without calling the listener.
            if (index == ShineDialogBuilder.POSITIVE_INDEX) {
                int[] values = new int[mPickers.size()];
                for (int i = 0; i < values.length; i++) {
                    // Read at click time, so the values are the ones currently showing.
                    values[i] = mPickers.get(i).getValue();
                }
                mListener.onPicked(values);
            }
            // Runs after either button, and after the listener has returned on OK.
            dismiss();
        }

        /**
         * Receives one value per column, in the order the columns were added.
         */
        interface OnPickedListener {
            void onPicked(int[] values);
        }
    }
}
