/*
 * Wraps a ShineTimePicker in an EvlariaDialog that has no title or message and has Cancel and OK
 * buttons. The picker is set up once with the starting hour, minute and clock format, and create
 * builds the dialog around it. onClick, registered for both buttons, always dismisses the dialog
 * and reads the time back from that same picker only for OK.
 */
package com.obladex.prometheus.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.ShineTimePicker;

/**
 * Builds a dialog with a ShineTimePicker. Both buttons close it; only OK reports the picked time.
 */
public class TimePickerDialog implements DialogInterface.OnClickListener {

    /**
     * Index of OK in the buttons array create passes, where Cancel is 0 and OK is 1; reordering
     * that array must change this value.
     */
    private static final int INDEX_OK = 1;

    public interface OnTimeSetListener {
        void onTimeSet(ShineTimePicker view, int hourOfDay, int minute);
    }

    private final Context mContext;
    private final OnTimeSetListener mListener;
    private final ShineTimePicker mTimePicker;

    public TimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                            boolean is24HourView) {
        mContext = context;
        mListener = listener;
        mTimePicker = new ShineTimePicker(context);
        mTimePicker.setIs24HourView(is24HourView);
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minute);
        // Blocking descendant focus keeps the picker's child views from taking focus.
        mTimePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    public EvlariaDialog create() {
        EvlariaDialog dialog = new EvlariaDialog(mContext);
        dialog.setNoTitle();
        dialog.setNoMessage();
        dialog.setCustomView(mTimePicker);
        dialog.setButton(new String[]{mContext.getString(R.string.alert_cancel),
                mContext.getString(R.string.alert_ok)}, this);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A null listener is allowed, and Cancel (index 0) only closes the dialog.
        if (mListener != null && which == INDEX_OK) {
            mListener.onTimeSet(mTimePicker, mTimePicker.getHour(), mTimePicker.getMinute());
        }
    }
}
