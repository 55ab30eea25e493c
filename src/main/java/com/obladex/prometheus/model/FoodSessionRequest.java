/*
 * Keeps one day's food items in the food_session_request table. The item list has no column of its
 * own. buildJson serializes foodItems into the itemsJson column before saving, and buildObj parses
 * it back after loading. date, timezone_offset and timestamp are stored directly.
 */
package com.obladex.prometheus.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.Requestable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "food_session_request")
public class FoodSessionRequest extends Requestable{

    @Expose
    @SerializedName("date")
    @DatabaseField
    public String date;

    @Expose
    @SerializedName("timezone_offset")
    @DatabaseField
    public int timezone_offset;

    /**
     * Has no annotations, so dayRange is not stored in the table.
     */
    public DayRange dayRange;

    @Expose
    @SerializedName("items")
    public List<FoodItem> foodItems;

    @DatabaseField
    public String itemsJson;

    @DatabaseField
    public long timestamp;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setFoodItems(List<FoodItem> items) {
        this.foodItems = items;
    }

    public int getTimezone_offset() {
        return timezone_offset;
    }

    public void setTimezone_offset(int timezone_offset) {
        this.timezone_offset = timezone_offset;
    }

    /**
     * Returns foodItems, which stays null until setFoodItems, Gson or buildObj fills it.
     */
    public List<FoodItem> getActivitySession(){
        return foodItems;
    }

    @Override
    public void buildObj(){
        if( !TextUtils.isEmpty(itemsJson)){
            // The anonymous TypeToken subclass keeps the ArrayList<FoodItem> element type, which a
            // plain class literal would lose to erasure, so Gson builds FoodItem objects.
            TypeToken<ArrayList<FoodItem>> token = new TypeToken<ArrayList<FoodItem>>() {};
            Type type = token.getType();
            foodItems = PrometheusUtils.gson.fromJson(itemsJson, type);

        }else{
            foodItems = new ArrayList<FoodItem>();
        }

    }

    @Override
    public void buildJson(){
        // A null list is saved as an empty string and reloads as an empty list.
        if(foodItems != null){
            itemsJson = PrometheusUtils.gson.toJson(foodItems);
        }else{
            itemsJson = "";
        }
    }
}
