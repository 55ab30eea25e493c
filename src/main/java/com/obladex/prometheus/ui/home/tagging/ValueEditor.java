package com.obladex.prometheus.ui.home.tagging;

/**
 * Lets the user pick a new value for a field, usually through a dialog. The range may be null,
 * meaning no limits.
 */
public interface ValueEditor<T> {

    void editValue(T oldValue, ValueEditCallback<T> callback, ValueRange<T> valueRange);

}
