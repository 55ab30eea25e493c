/*
 * Holds two leaderboard lists, read by Gson from the JSON keys "today" and "yesterday" or filled
 * by the factories. An object built with the plain constructor starts with both fields null. Both
 * static factories put in empty lists instead, so callers can iterate without a null check.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LeaderBoardInfo {
    @SerializedName("today")
    @Expose
    private ArrayList<LeaderboardItem> todayUsers;

    @SerializedName("yesterday")
    @Expose
    private ArrayList<LeaderboardItem> yesterdayUsers;

    public ArrayList<LeaderboardItem> getTodayUsers() {
        return todayUsers;
    }

    public void setTodayUsers(ArrayList<LeaderboardItem> todayUsers) {
        this.todayUsers = todayUsers;
    }

    /**
     * Returns the same list the field holds, but typed as List rather than the ArrayList that
     * getTodayUsers returns.
     */
    public List<LeaderboardItem> getYesterdayUsers() {
        return yesterdayUsers;
    }

    public void setYesterdayUsers(ArrayList<LeaderboardItem> yesterdayUsers) {
        this.yesterdayUsers = yesterdayUsers;
    }

    public static LeaderBoardInfo newInstance() {
        LeaderBoardInfo instance = new LeaderBoardInfo();
        instance.setTodayUsers(new ArrayList<LeaderboardItem>());
        instance.setYesterdayUsers(new ArrayList<LeaderboardItem>());
        return instance;
    }

    /**
     * Does exactly the same work as newInstance and gives an object that is equal in content.
     */
    public static LeaderBoardInfo defaultStats() {
        LeaderBoardInfo factor = new LeaderBoardInfo();
        factor.setTodayUsers(new ArrayList<LeaderboardItem>());
        factor.setYesterdayUsers(new ArrayList<LeaderboardItem>());
        return factor;
    }
}
