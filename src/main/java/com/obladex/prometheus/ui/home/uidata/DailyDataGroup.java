/*
 * Mutable holder for the per-day data lists of the home screen, one list for each kind of day plus
 * a list of date strings. It does no checking: each list is null until its setter is called, lists
 * may differ in length, and the setters store the given list itself, so later changes by the
 * caller show through the getters.
 */
package com.obladex.prometheus.ui.home.uidata;

import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.DriveDay;
import com.obladex.prometheus.model.FoodDay;
import com.obladex.prometheus.model.GraphDay;
import com.obladex.prometheus.model.HeartRateDay;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.TimelineDay;
import com.obladex.prometheus.model.WeightDay;

import java.util.List;

public class DailyDataGroup {
	
	private List<ActivityDay> activityDays;
	
	private List<SleepDay> sleepDays;
	
	private List<GraphDay> graphDays;
	
	private List<WeightDay> weightDays;
	
	private List<FoodDay> foodDays;
	
	/**
	 * Nothing here ties these dates to positions in the other lists; any pairing is up to the code
	 * that fills the group.
	 */
	private List<String> dates;
	
	private List<TimelineDay> timelineDays;
	
	private List<DriveDay> driveDays;
	
	public List<DriveDay> getDriveDays()
	{
	    return driveDays;
	}
	
	public void setDriveDays(List<DriveDay> driveDays)
	{
	    this.driveDays = driveDays;
	}
	
	/**
	 * Like the other lists, stays null until setHeartRateDays is called.
	 */
	private List<HeartRateDay> heartRateDays;

    public List<ActivityDay> getActivityDays() {
		return activityDays;
	}

	public void setActivityDays(List<ActivityDay> activityDays) {
		this.activityDays = activityDays;
	}

	public List<SleepDay> getSleepDays() {
		return sleepDays;
	}

	public void setSleepDays(List<SleepDay> sleepDays) {
		this.sleepDays = sleepDays;
	}

	public List<GraphDay> getGraphDays() {
		return graphDays;
	}

	public void setGraphDays(List<GraphDay> graphDays) {
		this.graphDays = graphDays;
	}

	public List<WeightDay> getWeightDays() {
		return weightDays;
	}

	public List<FoodDay> getFoodDays() {
		return foodDays;
	}

	public void setFoodDays(List<FoodDay> foodDays) {
		this.foodDays = foodDays;
	}

	public void setWeightDays(List<WeightDay> weightDays) {
		this.weightDays = weightDays;
	}

	public List<String> getDates() {
		return dates;
	}

	public void setDates(List<String> dates) {
		this.dates = dates;
	}

	public List<TimelineDay> getTimelineDays() {
		return timelineDays;
	}

	public void setTimelineDays(List<TimelineDay> timelineDays) {
		this.timelineDays = timelineDays;
	}
	
	public List<HeartRateDay> getHeartRateDays()
    {
        return heartRateDays;
    }

    public void setHeartRateDays(List<HeartRateDay> heartRateDays)
    {
        this.heartRateDays = heartRateDays;
    }

}
