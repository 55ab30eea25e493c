package com.obladex.prometheus.ui.device.appnotifications.editor;

public interface OnItemSelectedListener<T> {

    void onItemSelected(T item);
}
