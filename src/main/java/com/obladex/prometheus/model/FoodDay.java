/*
 * Holds one day's logged meals in the food_day table. JsonItemsDay turns the items list to and
 * from its stored JSON through the setItems and getItemsType hooks implemented here.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The meals logged on one day.
 */
@DatabaseTable(tableName = "food_day")
public class FoodDay extends JsonItemsDay<FoodItem> {
    @Expose
    @SerializedName("items")
    private List<FoodItem> items;

    @Override
    public List<FoodItem> getItems() {
        return items;
    }

    @Override
    protected void setItems(List<FoodItem> items) {
        this.items = items;
    }

    @Override
    protected Type getItemsType() {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson rebuilds
        // FoodItem objects instead of untyped maps.
        return new TypeToken<ArrayList<FoodItem>>() {
        }.getType();
    }

    public static FoodDay createEmptyInstance() {
        FoodDay foodDay = new FoodDay();
        foodDay.items = new ArrayList<FoodItem>();
        return foodDay;
    }
}
