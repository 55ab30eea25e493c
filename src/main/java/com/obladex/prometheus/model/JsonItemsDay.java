/*
 * Serves as the base for day records that keep date and timezone offset as database columns but
 * the item list in one text column. Subclasses supply the list and its Gson type, and buildObj and
 * buildJson convert between the two.
 */
package com.obladex.prometheus.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.Requestable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One day of items stored as the JSON text itemsJson: call buildJson before saving and buildObj
 * after loading.
 */
public abstract class JsonItemsDay<T> extends Requestable {
    @Expose
    @SerializedName("date")
    @DatabaseField
    private String date;

    @Expose
    @SerializedName("timezone_offset")
    @DatabaseField
    private int timezoneOffset;

    @DatabaseField
    private String itemsJson;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(int timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public abstract List<T> getItems();

    protected abstract void setItems(List<T> items);

    protected abstract Type getItemsType();

    @Override
    public void buildObj() {
        // An empty or null column gives an empty list rather than a null one.
        if (!TextUtils.isEmpty(itemsJson)) {
            setItems(PrometheusUtils.gson.<List<T>>fromJson(itemsJson, getItemsType()));
        } else {
            setItems(new ArrayList<T>());
        }
    }

    @Override
    public void buildJson() {
        // A null list is stored as the empty string, which buildObj reads back as an empty list.
        itemsJson = getItems() != null ? PrometheusUtils.gson.toJson(getItems()) : "";
    }
}
