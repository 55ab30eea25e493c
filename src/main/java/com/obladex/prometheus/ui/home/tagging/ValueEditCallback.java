package com.obladex.prometheus.ui.home.tagging;

/**
 * Receives the value a ValueEditor's picker returned.
 */
public interface ValueEditCallback<T> {

    void onValueEdit(T value);

}
