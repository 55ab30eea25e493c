/*
 * One entry in the home screen story feed, made of a type code, a timestamp and a payload whose
 * class depends on the type. The twelve type codes cover 0 through 11, each used once, so a code
 * alone identifies the kind of card. createHeartRateStory is the only factory shown; other items
 * are built through the setters.
 */
package com.obladex.prometheus.ui.home.uidata;

import com.obladex.prometheus.model.HeartRateSession;

public class StoryItem {

	public static final int STORY_ITEM_TYPE_ACTIVITY = 0;
	public static final int STORY_ITEM_TYPE_SLEEP = 1;
	public static final int STORY_ITEM_TYPE_WIEGHT = 2;
	
	public static final int STORY_ITEM_TYPE_TIMEZONE = 5;
	
	public static final int STORY_ITEM_TYPE_HEART_RATE = 11;

	public static final int STORY_ITEM_REMAING_CARD = 7;
	public static final int STORY_ITEM_TITLE_CARD = 8;

	public static final int STORY_ITEM_NO_CARD = 9;
	
	public static final int STORY_ITEM_TYPE_DRIVE = 10;

	public static final int STORY_ITEM_TYPE_MILESTONE = 4;
	public static final int STORY_ITEM_TYPE_NOTABLE_EVENT = 3;
	public static final int STORY_ITEM_TYPE_FOOD = 6;

	private long timeStamp;
	
	private int itemType;

	/**
	 * Untyped payload: callers must cast it according to itemType, for example to HeartRateUiData
	 * for STORY_ITEM_TYPE_HEART_RATE.
	 */
	private Object data;
	
	
	
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public int getItemType() {
		return itemType;
	}
	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	
	public static StoryItem createHeartRateStory(HeartRateSession session, long timezoneOffset)
	{
	    StoryItem storyItem = new StoryItem();
	    storyItem.setItemType(STORY_ITEM_TYPE_HEART_RATE);
	    // The raw session time is stored unchanged; the timezone offset only affects the display
	    // string inside the payload.
	    storyItem.setTimeStamp(session.getTime());
	    HeartRateUiData uiData = new HeartRateUiData(session, timezoneOffset);
	    storyItem.setData(uiData);
	    return storyItem;
	}

	@Override
	public String toString() {
		return "StoryItem: type=" + itemType + ", timeStamp=" + timeStamp + ", data=" + data;
	}
	
}
