/*
 * Carries a user's sleep survey data for JSON: the user id, a list of time windows and an entry
 * string. The entry is meant to be one of the ENTRY_ constants, as the Entry annotation on the
 * constructor parameter marks.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class SleepSurveySummary {
    //Possible entries for mEntry
    public static final String ENTRY_ONBOARDING = "on_boarding";
    public static final String ENTRY_SETTING = "setting";
    public static final String ENTRY_SNACKBAR = "snackbar";
    public static final String ENTRY_EDIT_SLEEP = "edit_sleep";

    /**
     * Only a marker; with SOURCE retention it is dropped when compiled and checks nothing, so any
     * string can still be passed.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Entry {}


    @SerializedName("user_id")
    @Expose
    private String mUserId;
    @SerializedName("windows")
    @Expose
    private List<SleepSurveyWindow> mWindows;
    @SerializedName("entry")
    @Expose
    private String mEntry;


    /**
     * Stores each argument as given, with no null or value check.
     */
    public SleepSurveySummary(String userId, List<SleepSurveyWindow> windows, @Entry String entry) {
        super();
        this.mUserId = userId;
        this.mWindows = windows;
        this.mEntry = entry;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public void setWindows(List<SleepSurveyWindow> windows) {
        this.mWindows = windows;
    }

    /**
     *
     * @return
     *     The userId
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     *
     * @return
     *     The windows
     */
    public List<SleepSurveyWindow> getWindows() {
        return mWindows;
    }

    public String getEntry() {
        return mEntry;
    }

    public void setEntry(String entry) {
        this.mEntry = entry;
    }

}
