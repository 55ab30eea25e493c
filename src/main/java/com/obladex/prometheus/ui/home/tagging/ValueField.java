/*
 * Holds a field's value and its view, and runs the edit round trip. A click on the built view
 * calls editValue, which asks the range provider for the current range and opens the editor with
 * the value and a callback. The callback calls onValueEdited, which stores and shows the value and
 * then notifies the listeners. Subclasses supply formatValue and may replace the callback. The
 * view shows nothing until buildEditableValueView runs, and refreshValueView redraws it from the
 * stored value.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.EditableValueView;

import java.util.ArrayList;
import java.util.List;

/**
 * One editable value of a session editor: its label, value, row size (see
 * SessionDetailsEditor.buildEditableFieldViews) and the editor that picks a new value. setValue
 * only shows the value; listeners hear of values the user picked.
 */
public abstract class ValueField<T> {

    private final int mLabelResId;
    private final int mSize;
    private final ValueEditor<T> mValueEditor;
    private T mValue;
    private ValueRangeProvider<T> mValueRangeProvider;
    private final List<OnValueChangedListener<T>> mOnValueChangedListeners = new ArrayList<>();
    /**
     * Read only through isThisViewEditableValueView; the field itself never checks it.
     */
    private boolean mThisViewIsEditableValueView = true;
    /**
     * Set by buildEditableValueView; while it is null, refreshValueView does nothing.
     */
    private EditableValueView mBuiltEditableValueView;

    public ValueField(int labelResId, T value, int size, ValueEditor<T> valueEditor) {
        mLabelResId = labelResId;
        mValue = value;
        mSize = size;
        mValueEditor = valueEditor;
    }

    protected int getLabelResId() {
        return mLabelResId;
    }

    public T getValue() {
        return mValue;
    }

    public void setValue(T value) {
        mValue = value;
        refreshValueView();
    }

    public int getSize() {
        return mSize;
    }

    public void setValueRangeProvider(ValueRangeProvider<T> valueRangeProvider) {
        mValueRangeProvider = valueRangeProvider;
    }

    public void addOnValueChangedListener(OnValueChangedListener<T> listener) {
        mOnValueChangedListeners.add(listener);
    }

    public boolean isThisViewEditableValueView() {
        return mThisViewIsEditableValueView;
    }

    public void setThisViewIsEditableValueView(boolean editableValueView) {
        mThisViewIsEditableValueView = editableValueView;
    }

    /**
     * Null until buildEditableValueView has run.
     */
    public EditableValueView getBuiltEditableValueView() {
        return mBuiltEditableValueView;
    }

    public EditableValueView buildEditableValueView(LayoutInflater inflater, ViewGroup parent) {
        EditableValueView view = (EditableValueView) inflater.inflate(
                R.layout.session_editor_value_field, parent, false);
        view.setLabel(mLabelResId);
        view.setOnValueClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editValue();
            }
        });
        // Stored before refreshValueView, so the first refresh fills in the current value.
        mBuiltEditableValueView = view;
        refreshValueView();
        return view;
    }

    /**
     * Only fields shown as a toggle (BooleanField) have one.
     */
    public LinearLayout buildToggleView(LayoutInflater inflater, ViewGroup parent) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no toggle view");
    }

    private void editValue() {
        // The range is asked for on every open, so one that depends on other fields is current. No
        // provider means a null range, which editors treat as no limits.
        ValueRange<T> valueRange = mValueRangeProvider != null ? mValueRangeProvider.getValueRange() : null;
        mValueEditor.editValue(mValue, createValueEditCallback(), valueRange);
    }

    /**
     * A subclass that returns its own callback must route the result to onValueEdited, or the
     * listeners are never told.
     */
    protected ValueEditCallback<T> createValueEditCallback() {
        return new ValueEditCallback<T>() {
            @Override
            public void onValueEdit(T value) {
                onValueEdited(value);
            }
        };
    }

    /**
     * Shows the picked value, then tells the listeners in the order they were added.
     */
    protected void onValueEdited(T value) {
        // Listeners run after the value is stored, so getValue inside a listener already returns
        // the new value.
        setValue(value);
        for (OnValueChangedListener<T> listener : mOnValueChangedListeners) {
            listener.onValueChanged(value);
        }
    }

    protected void refreshValueView() {
        if (mBuiltEditableValueView != null) {
            // The view's own context is passed, so formatValue can read resources.
            mBuiltEditableValueView.setValue(formatValue(mBuiltEditableValueView.getContext(), mValue));
        }
    }

    /**
     * Called with the current value, which may still be the one the constructor received.
     */
    protected abstract String formatValue(Context context, T value);

    public interface OnValueChangedListener<T> {
        void onValueChanged(T value);
    }
}
