/*
 * Holds a leaderboard row filled by Gson: user id under the key uid, name, handle and points. With
 * no setters or constructor, every value comes from the JSON.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user's row in the today or yesterday leaderboard.
 */
public class LeaderboardItem {
    @Expose
    @SerializedName("uid")
    private String userId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("handle")
    private String handle;

    @Expose
    @SerializedName("points")
    private int points;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getHandle() {
        return handle;
    }

    public int getPoints() {
        return points;
    }
}
