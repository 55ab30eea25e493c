/*
 * Feeds a RecyclerView with a header view, a footer view and one card for each StoryItem in a
 * list. An item's type code picks the card layout when a holder is created. At bind time the same
 * code picks a card maker, or the card's own refresh, to fill the card from the item's data
 * object. Collapse flags are kept per list position in a sparse map that bind reads and per-card
 * listeners write, and an optional outside listener is told of each change. Edit requests from
 * activity, sleep and weight cards open an edit screen, while a heart rate card's request leads to
 * a delete confirmation that runs a delete use case.
 */
package com.obladex.prometheus.ui.home.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.widget.AbstractStoryCardView;
import com.obladex.prometheus.common.widget.DriveStoryCardView;
import com.obladex.prometheus.common.widget.HeaderRecyclerViewAdapter;
import com.obladex.prometheus.common.widget.HeartRateStoryCardView;
import com.obladex.prometheus.common.widget.EvlariaActivityRemainingCard;
import com.obladex.prometheus.common.widget.NotableEventCardView;
import com.obladex.prometheus.common.widget.SleepStoryCardView;
import com.obladex.prometheus.common.widget.TitleCardView;
import com.obladex.prometheus.common.widget.WeightStoryCardView;
import com.obladex.prometheus.domain.deletesession.DeleteHeartRateSessionUseCaseImp;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.ui.home.ActivityCardMaker;
import com.obladex.prometheus.ui.home.DriveCardMarker;
import com.obladex.prometheus.ui.home.FoodStoryCardMaker;
import com.obladex.prometheus.ui.home.NoStoryCardMaker;
import com.obladex.prometheus.ui.home.NotableEventCardMaker;
import com.obladex.prometheus.ui.home.SleepCardMaker;
import com.obladex.prometheus.ui.home.WeightCardMaker;
import com.obladex.prometheus.ui.home.tagging.EditionIntentCreator;
import com.obladex.prometheus.ui.home.uidata.ActivityUIData;
import com.obladex.prometheus.ui.home.uidata.DriveUIData;
import com.obladex.prometheus.ui.home.uidata.FoodUIData;
import com.obladex.prometheus.ui.home.uidata.HeartRateUiData;
import com.obladex.prometheus.ui.home.uidata.NotableEventUIData;
import com.obladex.prometheus.ui.home.uidata.ProgressData;
import com.obladex.prometheus.ui.home.uidata.SleepUIData;
import com.obladex.prometheus.ui.home.uidata.StoryItem;
import com.obladex.prometheus.ui.home.uidata.TimezoneChangeUIData;
import com.obladex.prometheus.ui.home.uidata.WeightUIData;

import java.util.List;

/**
 * Adapter designed for rendering list of {@link com.obladex.prometheus.ui.home.uidata.StoryItem} and
 * their embedded data
 * <br/><br/>
 * The rendering is done in three stage:
 * <li>{@link #getListItemViewType(int)} that is a queries to determine what kind of item/view
 * fits on a position</li>
 * <li>{@link #onCreateListItemViewHolder(android.view.ViewGroup, int)} that creates the view for
 * a certain type of item (no data yet)</li>
 * <li>{@link #onBindListItemViewHolder(StoryViewHolder, int)} that binds data to
 * for a certain position in list</li>
 */
public class DailyStoryListAdapter extends HeaderRecyclerViewAdapter<DailyStoryListAdapter.StoryViewHolder> {
    private static final String TAG = DailyStoryListAdapter.class.getSimpleName();
	private LayoutInflater mLayoutInflater;
	private List<StoryItem> stories;
    /**
     * Collapse flag per index into stories. A key that was never written reads as false, so a card
     * shows expanded until its listener records a change.
     */
    private SparseBooleanArray mCollapseStates;
    private OnCardCollapseStateChangedListener mOnCardCollapseStateChangedListener;
    /**
     * Read only by applySessionType when a remaining card is bound: 0 takes one branch and any
     * other value takes the other.
     */
    private int mSessionType = 0;
    
    /**
     * Points at the drive card most recently created or bound, and is overwritten each time.
     */
    private DriveStoryCardView driveStoryCardView;

	private ActivityCardMaker activityCardMaker;
	private SleepCardMaker sleepCardMaker;
	private NotableEventCardMaker notableEventCardMaker;
	private NoStoryCardMaker noStoryCardMaker;
	private FoodStoryCardMaker foodCardMaker;
	private WeightCardMaker weightCardMaker;
	private DriveCardMarker driveCardMarker;

	/**
	 * Points at the weight card most recently created or bound;
	 * refreshWeightCardAfterSummaryDataLoad works on this card alone.
	 */
	private WeightStoryCardView weightStoryCardView;

    /**
     * Copied into each WeightUIData at bind time; it stays 0 until setWeightUnit is called.
     */
    private int mWeightUnit;
    private View headerView;
    private View footerView;
    /**
     * The card that refreshRemainingCard and applySessionType act on. It is set at creation and
     * again at bind, so it follows the card most recently bound.
     */
    private EvlariaActivityRemainingCard evlariaXActivityRemainingCard;

	/**
	 * @param context the context of application
	 * @param storyItems list of story items for rendering the daily activity stories.
	 */
	public DailyStoryListAdapter(Context context, List<StoryItem> storyItems, View header, View footer) {
        super(context);
		mLayoutInflater = LayoutInflater.from(context);
		stories = storyItems;
        // Setting the default value to be "false"/"unCollapsed"
        mCollapseStates = new SparseBooleanArray(getListItemCount());

        headerView = header;
        footerView = footer;

        // Each maker is fetched once through getDefault and reused for every bind of its card
        // type.
        activityCardMaker = ActivityCardMaker.getDefault();
		sleepCardMaker = SleepCardMaker.getDefault();
		notableEventCardMaker = NotableEventCardMaker.getDefault();
		noStoryCardMaker = NoStoryCardMaker.getDefault();
		foodCardMaker = FoodStoryCardMaker.getDefault();
		weightCardMaker = WeightCardMaker.getDefault();
		driveCardMarker = DriveCardMarker.getDefault();
	}

    @Override
    public int getListItemCount() {
        // A null list counts as zero items.
        return stories != null ? stories.size() : 0;
    }

	public StoryItem getItem(int position) {
		// No null or range check: this throws when stories is null or when position is outside 0
		// to getListItemCount() - 1.
		return stories.get(position);
	}

	@Override
    protected int getListItemViewType(int position) {
        // The item's own type code serves as the view type, so onCreateListItemViewHolder receives
        // the same StoryItem constants.
        return getItem(position).getItemType();
	}

    @Override
    protected StoryViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Every header holder wraps the single header view passed to the constructor.
        return new StoryViewHolder(headerView);
    }

    @Override
    protected void onBindHeaderViewHolder(StoryViewHolder storyViewHolder) {
    }

    @Override
    protected void onHeaderViewRecycled(StoryViewHolder storyViewHolder) {
        super.onHeaderViewRecycled(storyViewHolder);
    }

    @Override
    protected StoryViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        // Every footer holder wraps the single footer view passed to the constructor.
        return new StoryViewHolder(footerView);
    }

    @Override
    protected void onBindFooterViewHolder(StoryViewHolder storyViewHolder) {
    }

    @Override
    protected StoryViewHolder onCreateListItemViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type code that no case below matches.
        StoryViewHolder viewHolder = null;
        switch (viewType) {
            case StoryItem.STORY_ITEM_TYPE_ACTIVITY:
                MLog.d(TAG, "onCreateListItemViewHolder ACTIVITY");
                // attachToRoot is false because RecyclerView attaches item views itself; passing
                // parent still lets the layout's XML layout params apply.
                AbstractStoryCardView activityCardView = (AbstractStoryCardView) mLayoutInflater.inflate(
                        R.layout.session_card_activity, parent, false);
                viewHolder = new StoryViewHolder(activityCardView);
                break;
            case StoryItem.STORY_ITEM_TYPE_SLEEP:
                MLog.d(TAG,"onCreateListItemViewHolder SLEEP");
                SleepStoryCardView sleepCardView = (SleepStoryCardView) mLayoutInflater.inflate(
                        R.layout.session_card_sleep, parent, false);
                viewHolder = new StoryViewHolder(sleepCardView);
                break;
            case StoryItem.STORY_ITEM_TYPE_NOTABLE_EVENT:
                MLog.d(TAG,"onCreateListItemViewHolder NOTABLE EVENT");
                NotableEventCardView eventView = (NotableEventCardView) mLayoutInflater.inflate(
                        R.layout.notable_card_activity, parent, false);
                viewHolder = new StoryViewHolder(eventView);
                break;
            case StoryItem.STORY_ITEM_TYPE_TIMEZONE:
                MLog.d(TAG,"onCreateListItemViewHolder TIMEZONE");
                NotableEventCardView timezoneCardView = (NotableEventCardView) mLayoutInflater.inflate(
                        R.layout.notable_card_timezone, parent, false);
                viewHolder = new StoryViewHolder(timezoneCardView);
                break;
            case StoryItem.STORY_ITEM_TYPE_FOOD:
                MLog.d(TAG,"onCreateListItemViewHolder FOOD");
                AbstractStoryCardView foodCardView = (AbstractStoryCardView) mLayoutInflater.inflate(
                        R.layout.session_card_food, parent, false);
                viewHolder = new StoryViewHolder(foodCardView);
                break;
            case StoryItem.STORY_ITEM_REMAING_CARD:
                MLog.d(TAG, "onCreateListItemViewHolder REMAINING CARD");
                // Built in code rather than inflated, and kept in the field that
                // refreshRemainingCard updates.
                evlariaXActivityRemainingCard = new EvlariaActivityRemainingCard(mContext);
                viewHolder = new StoryViewHolder(evlariaXActivityRemainingCard);
                break;
            case StoryItem.STORY_ITEM_TITLE_CARD:
                MLog.d(TAG, "onCreateListItemViewHolder TITLE CARD");
                // Built in code with no layout file; its text is set at bind time from the item's
                // String data.
                TitleCardView titleCardView = new TitleCardView(mContext);
                viewHolder = new StoryViewHolder(titleCardView);
                break;
            case StoryItem.STORY_ITEM_NO_CARD:
                MLog.d(TAG, "onCreateListItemViewHolder NO CARD");
                // A bare card built in code, which noStoryCardMaker fills at bind time.
                AbstractStoryCardView abstractStoryCardView = new AbstractStoryCardView(mContext);
                viewHolder = new StoryViewHolder(abstractStoryCardView);
                break;
            case StoryItem.STORY_ITEM_TYPE_WIEGHT:
                MLog.d(TAG, "onCreateListItemViewHolder WEIGHT CARD");
                // The field tracks the most recent weight card, so
                // refreshWeightCardAfterSummaryDataLoad acts on that card only.
                weightStoryCardView = (WeightStoryCardView) mLayoutInflater.inflate(
                        R.layout.session_card_weight, parent, false);
                viewHolder = new StoryViewHolder(weightStoryCardView);
                break;
            case StoryItem.STORY_ITEM_TYPE_DRIVE:
                MLog.d(TAG, "onCreateListItemViewHolder DRIVE CARD");
                // Kept in the field as well as the holder, so the field tracks the drive card most
                // recently created.
                driveStoryCardView = (DriveStoryCardView) mLayoutInflater.inflate(R.layout.session_card_drive, parent, false);
                viewHolder = new StoryViewHolder(driveStoryCardView);
                break;
            case StoryItem.STORY_ITEM_TYPE_HEART_RATE:
                MLog.d(TAG,"onCreateListItemViewHolder HEART RATE");
                HeartRateStoryCardView heartRatCardView = (HeartRateStoryCardView) mLayoutInflater.inflate(
                        R.layout.session_card_heart_rate, parent, false);
                viewHolder = new StoryViewHolder(heartRatCardView);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    protected void onBindListItemViewHolder(StoryViewHolder holder, int position) {
        MLog.d(TAG, "onBindListItemViewHolder");
        // position indexes stories directly, and the same index keys mCollapseStates.
        StoryItem item = stories.get(position);
        final int type = item.getItemType(); 
        switch (type) {
            case StoryItem.STORY_ITEM_TYPE_ACTIVITY:
                AbstractStoryCardView activityCardView = (AbstractStoryCardView) holder.itemView;
                // A new listener is installed on every bind with this position, so a recycled card
                // writes its collapse flag to the slot it now shows.
                activityCardView.setOnCollapseStateChangedListener(
                        new InternalCardCollapseStateChangedListener(position));
                // The last argument restores the collapse flag stored for this position, which is
                // false when nothing was recorded.
                activityCardMaker.renderActivityCard(mContext, activityCardView,
                        (ActivityUIData) item.getData(), mCollapseStates.get(position));
                setupEditRequestListener(activityCardView,position);
                break;
            case StoryItem.STORY_ITEM_TYPE_SLEEP:
                SleepStoryCardView sleepCardView = (SleepStoryCardView) holder.itemView;
                sleepCardView.setOnCollapseStateChangedListener(
                        new InternalCardCollapseStateChangedListener(position));
                sleepCardMaker.renderSleepCard(mContext, sleepCardView,
                        (SleepUIData) item.getData(), true, true, mCollapseStates.get(position));
                setupEditRequestListener(sleepCardView,position);
                if(((SleepUIData)item.getData()).getEndTime() > PrometheusUtils.TODAY.startTime){
                    setupEditRequestListener(sleepCardView,position);
                }
                break;
            case StoryItem.STORY_ITEM_TYPE_NOTABLE_EVENT:
                NotableEventCardView eventCardView = (NotableEventCardView) holder.itemView;
                notableEventCardMaker.renderNotableEventCard(mContext, eventCardView,
                        (NotableEventUIData) item.getData());
                break;
            case StoryItem.STORY_ITEM_TYPE_TIMEZONE:
                NotableEventCardView timezoneCardView = (NotableEventCardView) holder.itemView;
                notableEventCardMaker.renderTimezoneChangeCard(timezoneCardView,
                        (TimezoneChangeUIData) item.getData());
                break;
            case StoryItem.STORY_ITEM_TYPE_FOOD:
                AbstractStoryCardView foodCardView = (AbstractStoryCardView) holder.itemView;
                foodCardView.setOnCollapseStateChangedListener(
                        new InternalCardCollapseStateChangedListener(position));
                foodCardMaker.renderFoodCard(mContext, foodCardView,
                        (FoodUIData) item.getData(), mCollapseStates.get(position));
                break;
            case StoryItem.STORY_ITEM_REMAING_CARD:
                // The field is pointed at this holder's card before the refresh, so
                // refreshRemainingCard and applySessionType act on the card being bound.
                ProgressData remainingCardData = (ProgressData) item.getData();
                evlariaXActivityRemainingCard = (EvlariaActivityRemainingCard) holder.itemView;
                refreshRemainingCard(remainingCardData.getActivityGoal(), 
                		remainingCardData.getActivityPoints());
                break;
            case StoryItem.STORY_ITEM_TITLE_CARD:
                TitleCardView titleCardView = (TitleCardView)holder.itemView;
                // Title items carry a plain String as their data.
                titleCardView.setTitle((String) item.getData());
                break;
            case StoryItem.STORY_ITEM_NO_CARD:
                AbstractStoryCardView abstractStoryCardView = (AbstractStoryCardView) holder.itemView;
                // The no-story card is rendered without any data object.
                noStoryCardMaker.renderNoActivityCard(mContext, abstractStoryCardView, null);
                break;
            case StoryItem.STORY_ITEM_TYPE_WIEGHT:
                WeightUIData weightUIData = (WeightUIData) item.getData();
                // The unit from setWeightUnit is written into the data before rendering, so the
                // card shows the current unit. setData then stores the same object back on the
                // item.
                weightUIData.setWeightUnit(mWeightUnit);
                item.setData(weightUIData);
                // Updating the field here keeps refreshWeightCardAfterSummaryDataLoad aimed at the
                // weight card most recently bound.
                weightStoryCardView = (WeightStoryCardView) holder.itemView;
                weightStoryCardView.setOnCollapseStateChangedListener(
                        new InternalCardCollapseStateChangedListener(position));
                weightCardMaker.renderWeightCard(mContext, weightStoryCardView, weightUIData,
                        true, true, mCollapseStates.get(position));
                setupEditRequestListener(weightStoryCardView,position);
                break;
            case StoryItem.STORY_ITEM_TYPE_DRIVE:
                DriveUIData driveUIData = (DriveUIData)item.getData();
                item.setData(driveUIData);
                driveStoryCardView = (DriveStoryCardView) holder.itemView;
                driveStoryCardView.setOnCollapseStateChangedListener(
                        new InternalCardCollapseStateChangedListener(position));
                driveCardMarker.renderWeightCard(mContext, driveStoryCardView, driveUIData,
                        true, true, mCollapseStates.get(position));
                break;
            case StoryItem.STORY_ITEM_TYPE_HEART_RATE:
                final HeartRateStoryCardView heartRateCardView = (HeartRateStoryCardView) holder.itemView;
                heartRateCardView.setOnCollapseStateChangedListener(new InternalCardCollapseStateChangedListener(position));
                // The heart rate card renders itself from its data, with the stored collapse flag
                // as the last argument.
                heartRateCardView.refresh((HeartRateUiData) item.getData(), true, true, mCollapseStates.get(position));
                // The data object is kept on the view as its tag.
                heartRateCardView.setTag(item.getData());
                heartRateCardView.setOnEventClickListener(new View.OnClickListener() {
                	@Override
                	public void onClick(View v) {
                		// Tapping the event flips the card's current collapse state.
                		heartRateCardView.setCollapsed(!(heartRateCardView.isCollapsed()), false);
                		
                	}
                });
                // For this card, an edit request leads to the delete confirmation rather than an
                // edit screen.
                setupEditRequestListener(heartRateCardView,position);
                break;
            default:
                break;
        }
    }

    /**
     * Splits on whether the goal is still ahead. If it is, the card gets the minutes of walking,
     * running and swimming still needed and is marked as not having hit the goal. Otherwise it is
     * marked as having hit the goal.
     */
    private void refreshRemainingCard(int activityGoal, int activityPoint) {
        if (activityGoal > activityPoint) {
            int remainWalkMins = 0;
            int remainRunMins = 0;
            int remainSwimMins = 0;
            // Example: goal 300 and points 80 leave 220 points, which gives 220/10 = 22 walk,
            // 220/22 = 10 run and 220/30 = 7 swim minutes, because integer division drops the
            // fraction.
            int pointRemaining = activityGoal - activityPoint;
            if (pointRemaining > 0) {
                // Points earned per minute of walking, running and swimming
                remainWalkMins = pointRemaining / 10;
                remainRunMins = pointRemaining / 22;
                remainSwimMins = pointRemaining / 30;
            }
            // Guards against no remaining card having been created or bound yet.
            if (evlariaXActivityRemainingCard != null) {
                evlariaXActivityRemainingCard.setHitGoal(false);
                evlariaXActivityRemainingCard.setRemains(remainWalkMins, remainRunMins, remainSwimMins);
            }
        } else {
            // Reached when points equal or exceed the goal, which includes a goal of 0.
            if (evlariaXActivityRemainingCard != null) {
                evlariaXActivityRemainingCard.setHitGoal(true);
            }
        }
        // Must run after the hit-goal flag is set, because the visibility rule reads that flag.
        applySessionType();
    }

    /**
     * Does not rebind anything, so the new value shows only when a remaining card is next bound.
     */
    public void setSessionType(int sessionType){
        mSessionType = sessionType;
    }

    /**
     * For session type 0, the card gets type 0 and is hidden (GONE plus setHide(true)) when the
     * goal is hit, otherwise shown. For any other session type, a standalone profile shows the
     * card with type 1 whatever the goal state; otherwise the card is hidden when the goal is hit
     * and shown when it is not.
     */
    private void applySessionType() {
        if (evlariaXActivityRemainingCard != null) {
            if(mSessionType == 0) {
                evlariaXActivityRemainingCard.setType(0);
                if (evlariaXActivityRemainingCard.isHitGoal()) {
                    evlariaXActivityRemainingCard.setVisibility(View.GONE);
                    evlariaXActivityRemainingCard.setHide(true);
                } else {
                   evlariaXActivityRemainingCard.setVisibility(View.VISIBLE);
                   evlariaXActivityRemainingCard.setHide(false);
                }
            } else {
                // The current profile is looked up on every call, so a mode change shows on the
                // next bind.
                if (ProfileService.getInstance().getCurrentProfile().isStandaloneMode()) {
                    evlariaXActivityRemainingCard.setVisibility(View.VISIBLE);
                    evlariaXActivityRemainingCard.setType(1);
                } else if (evlariaXActivityRemainingCard.isHitGoal()) {
                    evlariaXActivityRemainingCard.setVisibility(View.GONE);
                } else {
                    evlariaXActivityRemainingCard.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * To replace a list of stories with the a new list of stories for rendering. Suitable for use
     * when showing the daily activities of a date.
     * @param stories stories to be shown in the activity daily list.
     */
    public void setStories(List<StoryItem> stories) {
        // Stores the given list itself; no copy is made here.
        this.stories = stories;
        // A fresh map drops every collapse flag, so all cards start expanded again. It must be
        // replaced before notifyDataSetChanged, so that the rebinds read the cleared map.
        mCollapseStates = new SparseBooleanArray(getListItemCount());
        notifyDataSetChanged();
    }

	/**
	 * Holds one session card and one event card reference and has no behavior of its own.
	 */
	public static class ViewHolder {
        // For plot and activity category
        public AbstractStoryCardView sessionCardView;
        // For events
        public NotableEventCardView notableEventCardView;
    }

    /**
     * Wraps any item view; bind code reaches the concrete card by casting itemView.
     */
    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        public StoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Installs a listener that reacts to the card's edit request according to the runtime type of
     * the data the card hands over. Activity, sleep and weight data each get an edit intent built
     * from their timezone offset and session.
     */
    private void setupEditRequestListener(AbstractStoryCardView storyCardView, int position) {
        storyCardView.setOnEditRequestedListener(new AbstractStoryCardView.OnEditRequestedListener() {
            @Override
            public void onEditRequested(Object data) {
                Intent intent;
                if (data instanceof ActivityUIData) {
                    intent = EditionIntentCreator.createEditActivityIntent(
                            mContext, ((ActivityUIData) data).getTimezoneOffset(),
                            ((ActivityUIData) data).getActivitySession());
                } else if (data instanceof SleepUIData) {
                    intent = EditionIntentCreator.createEditSleepIntent(
                            mContext, ((SleepUIData) data).getTimezoneOffset(),
                            ((SleepUIData) data).getSleepSession());
                } else if (data instanceof WeightUIData){
                    // A weight card dismisses its chart tips before the edit screen opens.
                    if (storyCardView instanceof WeightStoryCardView) {
                        ((WeightStoryCardView) storyCardView).dismissChartTips();
                    }
                    intent = EditionIntentCreator.createEditWeightIntent(
                            mContext, ((WeightUIData) data).getTimezoneOffset(),
                            ((WeightUIData) data).getWeightSession());
				} else if (data instanceof HeartRateUiData) {
					// Heart rate data opens the delete dialog and returns early, so no intent is
					// started.
					handleOnClickedHeartRateDeleteButton((HeartRateUiData) data, storyCardView.getContext());
					return;
                } else {
                    // Any data type not handled above throws instead of starting an activity.
                    throw new IllegalArgumentException("The data you want to edit must be an " +
                            "activity or sleep, but only found " + data);
                }

                // The edit screen is started from the adapter's context.
                mContext.startActivity(intent);
            }
        });
    }

	/**
	 * Shows a delete confirmation dialog for a heart rate session. Only the positive button starts
	 * the delete, and only when the network is available. Progress stays on screen until the use
	 * case reports success or failure.
	 */
	private void handleOnClickedHeartRateDeleteButton(final HeartRateUiData inHeartRateUiData, final Context inContext) {
		DialogDisplayer.OnButtonClickListener listener = new DialogDisplayer.OnButtonClickListener() {
			@Override
			public void onPositiveButtonClick() {
				super.onPositiveButtonClick();
				// Network is checked first; when offline, only the network error alert is shown
				// and no use case runs.
				if (PrometheusUtils.isNetworkAvailable()) {
					DialogDisplayer.alertProgress(R.string.deleting, false);
					DeleteHeartRateSessionUseCaseImp useCase = new DeleteHeartRateSessionUseCaseImp(
						BusProvider.getUIBusInstance(), inHeartRateUiData.getSession(), new DeleteHeartRateSessionUseCaseImp.UseCaseListener() {
						@Override
						public void onSuccess() {
							MLog.d(TAG, "handleDeleteHeartRateSessionEvent, success");
							DialogDisplayer.dismissProgress();
							// The deletion event is logged only after a successful delete.
							UserEventManager.sharedInstance().logEvent("m_evlaria_event_heartrate_deleted");
						}

						@Override
						public void onFailure() {
							MLog.d(TAG, "handleDeleteHeartRateSessionEvent, failure");
							// A failed delete shows the same network error alert as the offline
							// path.
							DialogDisplayer.dismissProgress();
							DialogDisplayer.alertNetworkError();
						}
					});
					useCase.execute();
				} else {
					DialogDisplayer.alertNetworkError();
				}
			}

			@Override
			public void onNegativeButtonClick() {
				super.onNegativeButtonClick();
				// Declining just closes the alert without touching the session.
				DialogDisplayer.dismissAlert();
			}
		};
		// Button labels are passed as "no" then "yes".
		DialogDisplayer.displayDialog(R.string.delete, R.string.delete_pulse_session_warning_message, new String[]{inContext.getString(R.string.alert_no), inContext.getString(R.string.alert_yes)}, true, listener);
	}

    /**
     * Optional; with no listener set, collapse changes are still recorded in mCollapseStates.
     */
    public void setOnCardCollapseStateChangedListener(OnCardCollapseStateChangedListener listener) {
        mOnCardCollapseStateChangedListener = listener;
    }

    /**
     * Does not rebind; the unit reaches a weight card the next time it is bound.
     */
    public void setWeightUnit(int type) {
        mWeightUnit = type;
    }

    /**
     * Receives the index into stories and the new collapse state.
     */
    public interface  OnCardCollapseStateChangedListener {
        void onCollapseStateChanged(int position, boolean isCollapsed);
    }

    /**
     * Acts only on the weight card most recently created or bound, and does nothing if there is
     * none.
     */
    public void refreshWeightCardAfterSummaryDataLoad() {
        if (weightStoryCardView != null) {
            weightStoryCardView.refreshLineChartViewAndSummary();
        }
    }

    /**
     * Carries the position captured at bind time. It records each collapse change for that
     * position, then forwards the change.
     */
    private class InternalCardCollapseStateChangedListener implements AbstractStoryCardView.OnCollapseStateChangedListener {
        private int mPosition;
        InternalCardCollapseStateChangedListener(int position) {
            mPosition = position;
        }
        @Override
        public void onCollapseStateChanged(boolean isCollapsed) {
            // Storing the flag lets the next bind of this position restore the same collapse
            // state.
            mCollapseStates.put(mPosition, isCollapsed);
            // The outside listener is optional, so it is null-checked before use.
            if (mOnCardCollapseStateChangedListener != null) {
                mOnCardCollapseStateChangedListener.onCollapseStateChanged(mPosition, isCollapsed);
            }
        }
    }
}
