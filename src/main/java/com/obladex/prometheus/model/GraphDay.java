package com.obladex.prometheus.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.Requestable;

import java.util.ArrayList;
import java.util.List;

/**
 * One day of the activity graph. The items are stored as the JSON text itemsJson: call buildJson
 * before saving and buildObj after loading.
 */
@DatabaseTable(tableName = "graph_day")
public class GraphDay extends Requestable {
    @Expose
    @SerializedName("date")
    @DatabaseField
    private String date;

    @Expose
    @SerializedName("timezone_offset")
    @DatabaseField
    private int timezoneOffset;

    @Expose
    @SerializedName("graph_items")
    private List<GraphItem> items;

    @DatabaseField
    private String itemsJson;

    public String getDate() {
        return date;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public List<GraphItem> getItems() {
        return items;
    }

    public static GraphDay createEmptyInstance() {
        GraphDay graphDay = new GraphDay();
        graphDay.items = new ArrayList<GraphItem>();
        return graphDay;
    }

    @Override
    public void buildObj() {
        if (!TextUtils.isEmpty(itemsJson)) {
            items = PrometheusUtils.gson.fromJson(itemsJson, new TypeToken<ArrayList<GraphItem>>() {
            }.getType());
        } else {
            items = new ArrayList<GraphItem>();
        }
    }

    @Override
    public void buildJson() {
        itemsJson = items != null ? PrometheusUtils.gson.toJson(items) : "";
    }
}
