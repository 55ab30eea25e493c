/*
 * Read-only view of one activity session for the home screen, pairing it with a timezone offset
 * that the session itself does not carry. Every getter except getActivitySession and
 * getTimezoneOffset reads straight through to the wrapped session, so a null session fails on the
 * first such call.
 */
package com.obladex.prometheus.ui.home.uidata;

import com.obladex.prometheus.model.ActivitySession;

public class ActivityUIData {

	private ActivitySession mActivitySession;
	
	/**
	 * Kept apart from the session so the UI can show times in the zone where the activity was
	 * recorded.
	 */
	private int mTimezoneOffset;
	
	public ActivityUIData(ActivitySession activitySession, int timezoneOffset) {
		mActivitySession = activitySession;
		mTimezoneOffset = timezoneOffset;
	}
	
	public ActivitySession getActivitySession(){
		return mActivitySession;
	}
	
	public int getActivityType() {
		return mActivitySession.getActivityType();
	}
	
	public double getPoints() {
		return mActivitySession.getPoints();
	}
	
	public double getCalories() {
		return mActivitySession.getCalories();
	}
	
	public double getDistance() {
		return mActivitySession.getDistance();
	}
	
	public int getSteps() {
		return mActivitySession.getSteps();
	}
	
	public long getStartTime() {
		return mActivitySession.getStartTime();
	}
	
	public int getDuration() {
		return mActivitySession.getDuration();
	}
	
	public int getTimezoneOffset() {
		return mTimezoneOffset;
	}
	
	public boolean isLapCounting()
	{
		return mActivitySession.isLapCounting();
	}
	
	public int getLaps()
	{
		return mActivitySession.getLaps();
	}
	
	public int getPoolLength()
	{
		return mActivitySession.getPoolLength();
	}
	
	public int getPoolLengthUnit()
	{
		return mActivitySession.getPoolLengthUnit();
	}
	
   public int getTrackingMethod() {
       return mActivitySession.getTrackingMethod();
   }
}
