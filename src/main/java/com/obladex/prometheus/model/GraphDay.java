/*
 * Holds one day of activity-graph buckets in the graph_day table. Its JSON key is graph_items,
 * while JsonItemsDay stores the same list as itemsJson through the hooks here.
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
 * One day of the activity graph.
 */
@DatabaseTable(tableName = "graph_day")
public class GraphDay extends JsonItemsDay<GraphItem> {
    @Expose
    @SerializedName("graph_items")
    private List<GraphItem> items;

    @Override
    public List<GraphItem> getItems() {
        return items;
    }

    @Override
    protected void setItems(List<GraphItem> items) {
        this.items = items;
    }

    @Override
    protected Type getItemsType() {
        return new TypeToken<ArrayList<GraphItem>>() {
        }.getType();
    }

    /**
     * The list starts empty rather than null, so callers can add items at once, and buildJson
     * writes "[]" instead of an empty string.
     */
    public static GraphDay createEmptyInstance() {
        GraphDay graphDay = new GraphDay();
        graphDay.items = new ArrayList<GraphItem>();
        return graphDay;
    }
}
