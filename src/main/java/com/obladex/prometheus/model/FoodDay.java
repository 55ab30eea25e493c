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
 * The meals logged on one day. The items are stored as the JSON text itemsJson: call buildJson
 * before saving and buildObj after loading.
 */
@DatabaseTable(tableName = "food_day")
public class FoodDay extends Requestable {
    @Expose
    @SerializedName("date")
    @DatabaseField
    private String date;

    @Expose
    @SerializedName("timezone_offset")
    @DatabaseField
    private int timezoneOffset;

    @Expose
    @SerializedName("items")
    private List<FoodItem> items;

    @DatabaseField
    private String itemsJson;

    public String getDate() {
        return date;
    }

    public int getTimezoneOffset() {
        return timezoneOffset;
    }

    public List<FoodItem> getItems() {
        return items;
    }

    public static FoodDay createEmptyInstance() {
        FoodDay foodDay = new FoodDay();
        foodDay.items = new ArrayList<FoodItem>();
        return foodDay;
    }

    @Override
    public void buildObj() {
        if (!TextUtils.isEmpty(itemsJson)) {
            items = PrometheusUtils.gson.fromJson(itemsJson, new TypeToken<ArrayList<FoodItem>>() {
            }.getType());
        } else {
            items = new ArrayList<FoodItem>();
        }
    }

    @Override
    public void buildJson() {
        itemsJson = items != null ? PrometheusUtils.gson.toJson(items) : "";
    }
}
