/*
 * Opens a date picker dialog for a date held in seconds and passes the picked value back through
 * the edit callback.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.app.FragmentManager;
import android.os.Bundle;

import com.obladex.prometheus.ui.profile.DateDialogFragment;
import com.obladex.prometheus.ui.profile.SettingDialogFragment;

public class DateEditor implements ValueEditor<Long> {

    private FragmentManager mFragmentManager;

    /**
     * Offset handed to each new picker. Changing it affects only dialogs opened afterwards.
     */
    private int mTimezoneOffset;

    public DateEditor(FragmentManager fragmentManager, int timezoneOffset) {
        mFragmentManager = fragmentManager;
        mTimezoneOffset = timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        mTimezoneOffset = timezoneOffset;
    }

    @Override
    public void editValue(Long oldValue, final ValueEditCallback<Long> callback, ValueRange<Long> valueRange) {
        showDatePicker(oldValue, callback, valueRange);
    }

    private void showDatePicker(Long date, final ValueEditCallback<Long> callback, ValueRange<Long> dateRange) {
        // The dialog receives the date in milliseconds, and the callback gets the bundle's "date"
        // long unchanged.
        DateDialogFragment dialogFragment = DateDialogFragment.newChooseDateInstance(new SettingDialogFragment.PickerChangedListener() {
            @Override
            public void pickerDidChanged(Bundle bundle) {
                long date = bundle.getLong("date");
                callback.onValueEdit(date);
            }
        }, date * 1000, mTimezoneOffset);

        // With no range the picker has no limits. Otherwise the range start and end go to the
        // dialog unconverted.
        if (dateRange != null) {
            dialogFragment.setMinDate(dateRange.getStart());
            dialogFragment.setMaxDate(dateRange.getEnd());
        }
        dialogFragment.show(mFragmentManager, "date_picker");
    }
}
