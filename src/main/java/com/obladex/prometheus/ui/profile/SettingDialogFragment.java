package com.obladex.prometheus.ui.profile;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the picker dialogs. The picked values go to the listener in a Bundle.
 */
public class SettingDialogFragment extends DialogFragment {

    protected View customView;

    protected PickerChangedListener listener;

    /**
     * The listener must be a PickerChangedListener, or this throws.
     */
    protected void checkListener(Object listener) {
        try {
            this.listener = (PickerChangedListener) listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(listener + " must implement PickerChangedListener");
        }
    }

    public interface PickerChangedListener {
        void pickerDidChanged(Bundle bundle);
    }
}
