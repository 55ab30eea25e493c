/*
 * Pairs one food item with the timezone offset it should be displayed in; both values can be
 * replaced after construction.
 */
package com.obladex.prometheus.ui.home.uidata;

import com.obladex.prometheus.model.FoodItem;

public class FoodUIData {
	
	private FoodItem mFoodItem;
	
	private int mTimezoneOffset;
	
	public FoodUIData(FoodItem foodItem, int timezoneOffset){
		mFoodItem = foodItem;
		mTimezoneOffset = timezoneOffset;
	}

	public FoodItem getmFoodItem() {
		return mFoodItem;
	}

	public void setmFoodItem(FoodItem mFoodItem) {
		this.mFoodItem = mFoodItem;
	}

	public int getmTimezoneOffset() {
		return mTimezoneOffset;
	}

	public void setmTimezoneOffset(int mTimezoneOffset) {
		this.mTimezoneOffset = mTimezoneOffset;
	}

}
