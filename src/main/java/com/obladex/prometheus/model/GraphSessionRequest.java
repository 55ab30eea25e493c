/*
 * Keeps one day's graph items in the graph_session_request table, keyed by a date string, with a
 * timestamp. The list is kept in the itemsJson column: buildJson writes it before saving and
 * buildObj restores it after loading.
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

@DatabaseTable(tableName = "graph_session_request")
public class GraphSessionRequest extends Requestable{

    @Expose
    @SerializedName("date")
    @DatabaseField
    public String date;

    public DayRange dayRange;

    @Expose
    @SerializedName("graph_items")
    public List<GraphItem> graphItems;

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

    public void setGraphItems(List<GraphItem> items) {
        this.graphItems = items;
    }

    /**
     * Returns graphItems, which is null until it is set, parsed by Gson or filled by buildObj.
     */
    public List<GraphItem> getActivitySession(){
        return graphItems;
    }

    @Override
    public void buildObj(){
        // Null or empty itemsJson gives an empty list instead of null, so callers can iterate
        // right after loading.
        if( !TextUtils.isEmpty(itemsJson)){
            TypeToken<ArrayList<GraphItem>> token = new TypeToken<ArrayList<GraphItem>>() {};
            Type type = token.getType();
            graphItems = PrometheusUtils.gson.fromJson(itemsJson, type);

        }else{
            graphItems = new ArrayList<GraphItem>();
        }

    }

    @Override
    public void buildJson(){
        // Example: an empty list is saved as "[]" and a null list as ""; both reload as an empty
        // list.
        if(graphItems != null){
            itemsJson = PrometheusUtils.gson.toJson(graphItems);
        }else{
            itemsJson = "";
        }
    }
}
