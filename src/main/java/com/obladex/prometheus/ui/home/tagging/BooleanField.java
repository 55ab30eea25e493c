/*
 * Holds a Boolean as a ValueField with no editor and renders it as a ToggleView. Each flip first
 * stores the new value through onValueEdited, then hands the same change to the optional toggle
 * listener. Formatted as text, the value reads as one of two strings.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.ToggleView;

/**
 * An on/off value. It has no editor: shown as a toggle, a tap flips it and tells the toggle
 * listener and the value listeners.
 */
public class BooleanField extends ValueField<Boolean> {

    private ToggleView.OnToggleViewChangeListener mToggleViewChangeListener;

    /**
     * Null editor: the value only changes through the toggle.
     */
    public BooleanField(int labelResId, boolean checked, int size) {
        super(labelResId, checked, size, null);
    }

    public void setToggleViewChangeListener(ToggleView.OnToggleViewChangeListener listener) {
        mToggleViewChangeListener = listener;
    }

    @Override
    public LinearLayout buildToggleView(LayoutInflater inflater, ViewGroup parent) {
        ToggleView toggleView = (ToggleView) inflater.inflate(R.layout.session_editor_toggle_field,
                parent, false);
        toggleView.setToggleTitle(getLabelResId());
        // The toggle starts from the current value, so building it again keeps the state.
        toggleView.setChecked(getValue());
        toggleView.setOnToggleViewChangeListener(new ToggleView.OnToggleViewChangeListener() {
            @Override
            public void onCheckedChange(ToggleView toggleView, boolean isChecked) {
                // The value is stored before the extra listener runs, so that listener already
                // reads the new value.
                onValueEdited(isChecked);
                if (mToggleViewChangeListener != null) {
                    mToggleViewChangeListener.onCheckedChange(toggleView, isChecked);
                }
            }
        });
        return toggleView;
    }

    @Override
    protected String formatValue(Context context, Boolean checked) {
        // True gives the enabled string, false the pool_length_disabled one.
        return context.getString(checked ? R.string.enabled : R.string.pool_length_disabled);
    }
}
