/*
 * Builds the list of story cards for one day and hands it to a DailyStoryListAdapter. onCreateView
 * creates the adapter with the inherited header and footer views and passes in the weight unit and
 * session type stored at that point. doBindView picks a title from how far the story date lies
 * before today and reads that date's items from HomeDataLoader. It puts a title card first, moves
 * a remind card to the very top for today only, and adds a no-activity card when nothing else is
 * left.
 */
package com.obladex.prometheus.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.ui.home.adapters.DailyStoryListAdapter;
import com.obladex.prometheus.ui.home.uidata.StoryItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyStoryViewController extends BaseStoryViewController {
	private String mStoryTitle;
	/**
	 * Copied into the adapter when it is created. setWeightUnit also pushes it at once if the
	 * adapter exists.
	 */
	private int mWeightUnit;
	/**
	 * Defaults to 0. setSessionType only stores it, and the adapter receives it on the next
	 * doBindView.
	 */
	private int mSessionType = 0;
	private DailyStoryListAdapter dailyStoryAdapter;
	private DailyStoryListAdapter.OnCardCollapseStateChangedListener mOnCardCollapseStateChangedListener = new DailyStoryListAdapter.OnCardCollapseStateChangedListener(){
		@Override
		public void onCollapseStateChanged(int groupPosition, boolean isCollapsed) {
			// Posted to the list's message queue, so notifyListScrolled runs after the adapter
			// callback returns rather than inside it.
			listView.post(new Runnable() {
				@Override
				public void run() {
					notifyListScrolled();
				}
			});
		}
	};

	public DailyStoryViewController(Context context, StoryScrollManager storyScrollManager) {
		super(context, storyScrollManager);
	}

	@Override
	protected View onCreateView(ViewGroup container) {
		View view = super.onCreateView(container);
        // The second argument is null. Stories arrive later through setStories in doBindView.
        this.dailyStoryAdapter = new DailyStoryListAdapter(getContext(), null, mTransparentClickHeader, mFooterView);
		this.dailyStoryAdapter.setOnCardCollapseStateChangedListener(mOnCardCollapseStateChangedListener);
		this.dailyStoryAdapter.setWeightUnit(mWeightUnit);
		this.dailyStoryAdapter.setSessionType(mSessionType);
		listView.setAdapter(dailyStoryAdapter);
		return view;
	}


	@Override
	public void doBindView() {
		String date = getDate();
		boolean isToday = false;
		// Both dates are parsed as yyyy-MM-dd in GMT0, so the difference is whole days in
		// milliseconds: 0 for today, 86400000 (24 h) for yesterday.
		long storyDate = DateUtil.convertToDateInGMT0(date,"yyyy-MM-dd").getTime();
		Date currentDate = DateUtil.getTimesOfCurrentMorning();
		// Today's local morning is formatted back to yyyy-MM-dd so it is parsed the same way as
		// the story date.
		String todayFormatOfDate = DateUtil.dateFormat(currentDate, "yyyy-MM-dd");
		long todayMiliseconds = DateUtil.convertToDateInGMT0(todayFormatOfDate, "yyyy-MM-dd").getTime();
		long differenceMiliseconds = todayMiliseconds - storyDate;
		if (differenceMiliseconds == 0) {
			mStoryTitle = getContext().getString(R.string.todays_story);
			isToday = true;
		} else if (differenceMiliseconds == 86400000L) {
			String yesterday = getContext().getString(R.string.yesterday);
			mStoryTitle = getContext().getString(R.string.prefex_story_title, yesterday);
		} else {
			// Every other difference gets a weekday title, including future dates with a negative
			// difference.
			String weekday = DateUtil.getSpecificMonthWeekDay(date, 0);
			mStoryTitle = getContext().getString(R.string.prefex_story_title, weekday);
		}
		List<StoryItem> list = HomeDataLoader.getInstance().getStoryDataHashMap().get(date);
		List<StoryItem> stories;
		StoryItem storyTitleItem = new StoryItem();
		if (list != null) {
			// Room for the loaded items plus the title card and two extra cards.
			stories = new ArrayList<>(list.size() + 3);
			StoryItem remindCardItem = null;
			storyTitleItem.setItemType(StoryItem.STORY_ITEM_TITLE_CARD);
			storyTitleItem.setData(mStoryTitle);
			stories.add(storyTitleItem);
			for (StoryItem item : list) {
				// The remind card is shown on top, for today only.
				if(item.getItemType() == StoryItem.STORY_ITEM_REMAING_CARD) {
					remindCardItem = item;
				} else {
					stories.add(item);
				}
			}
			// Size 1 means only the title was added, because the list was empty or held only a
			// remind card. The no-activity card fills the gap.
			if(stories.size() == 1) {
				StoryItem noActivityCard = new StoryItem();
				noActivityCard.setItemType(StoryItem.STORY_ITEM_NO_CARD);
				stories.add(noActivityCard);
			}
			// Only the last remind card seen is kept, and it is dropped on days other than today.
			// When kept it goes to index 0, above the title card.
			if(remindCardItem != null && isToday) {
				stories.add(0, remindCardItem);
			}
		} else {
			// A date with no map entry shows just the title card, without a no-activity card.
			storyTitleItem.setItemType(StoryItem.STORY_ITEM_TITLE_CARD);
			storyTitleItem.setData(mStoryTitle);
			stories = new ArrayList<>(1);
			stories.add(storyTitleItem);
		}
		dailyStoryAdapter.setSessionType(mSessionType);
		dailyStoryAdapter.setStories(stories);
	}

	public void setWeightUnit(int unit) {
		this.mWeightUnit = unit;
		if (dailyStoryAdapter != null) {
			dailyStoryAdapter.setWeightUnit(this.mWeightUnit);
		}
	}

	public void refreshWeightCard() {
		if (dailyStoryAdapter != null) {
			dailyStoryAdapter.refreshWeightCardAfterSummaryDataLoad();
		}
	}

	public void setSessionType(int sessionType){
		this.mSessionType = sessionType;
	}
}
