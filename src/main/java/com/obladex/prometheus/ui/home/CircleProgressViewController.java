/*
 * Drives one circular progress page on the home screen, showing activity points when the type is 0
 * or sleep time when it is 1, for the date from getDate(). onCreateView must run first, because it
 * looks up every child view that the Ota setters, bindView and refresh later use. bindView reads
 * the ProgressData for the date from HomeDataLoader's shared map. On a miss it queues a request
 * and stores a placeholder with load state 1. refresh then picks loading, data or no-data text,
 * sets the ring, logs an event and, for today's activity only, registers the share button with
 * TransparentClickHelper.
 */
package com.obladex.prometheus.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.social.ShareHelper;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.ClickUtils;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.widget.CircleProgressContentTextView;
import com.obladex.prometheus.common.widget.CircleProgressView;
import com.obladex.prometheus.common.widget.DonutProgress;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.ui.home.uidata.ProgressData;

public class CircleProgressViewController extends BaseHomeViewController {
	/**
	 * Selects the page: 0 renders activity, 1 renders sleep, and any other value makes refresh do
	 * nothing. Set it before bindView.
	 */
	private int mType;
	/**
	 * Only written by setOtaValues and read back by getPosition.
	 */
	private int mPosition;
	private CircleProgressView mCircleProgressView;
	private View mCircleValueContainer;
	private CircleProgressContentTextView mMainTextView;
	private CircleProgressContentTextView mSubTextView;
	/**
	 * Shows the loading or no-data message, and is visible exactly when the main and sub texts are
	 * hidden.
	 */
	private CircleProgressContentTextView mLoadingTextView;
	/**
	 * The same object bindView finds in, or puts into, HomeDataLoader's map for the date, not a
	 * copy.
	 */
	private ProgressData mData;
    private ImageView mShareBtn;
	private DonutProgress mOtaProgress;
	/**
	 * Registered on the share button only while today's activity is shown. The touch coordinates
	 * it receives go unused.
	 */
	private TransparentClickHelper.OnViewClickListener mOnShareBtnClick = new TransparentClickHelper.OnViewClickListener(){
        @Override
        public void onClick(View v, int x, int y) {
            // Swallows rapid repeat taps and returns when ShareHelper has no share listener set.
            if (ClickUtils.isFastClick() || ShareHelper.getInstance().getOnShareButtonClickListener() == null) {
                return;
            } else {
                // The goal counts as met when points reach or pass it: 1000 points against a goal
                // of 1000 gives true, 999 gives false.
                final boolean goalAchieved = mData.getActivityPoints() >= mData.getActivityGoal();
                ShareHelper.getInstance().getOnShareButtonClickListener().onShareButtonClick(goalAchieved, mCircleProgressView, mCircleValueContainer);
            }
        }
    };

	public CircleProgressViewController(Context context) {
		super(context);
	}

	@Override
	public View onCreateView(ViewGroup container) {
		// Inflated with attachToRoot false, so the caller decides where the returned view is
		// added.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.circle_progress_view, container, false);
		mCircleProgressView = (CircleProgressView) view.findViewById(R.id.misfitx_circle_progress_view);
		mCircleValueContainer = view.findViewById(R.id.rl_circle_progress_value_container);
		mMainTextView = (CircleProgressContentTextView) view.findViewById(R.id.misfitx_sleep_text_view);
		mSubTextView = (CircleProgressContentTextView) view.findViewById(R.id.misfitx_sleep_points_view);
		mLoadingTextView = (CircleProgressContentTextView) view.findViewById(R.id.misfitx_no_point_textview);
        mShareBtn = (ImageView) view.findViewById(R.id.iv_share_progress);
		mOtaProgress = (DonutProgress) view.findViewById(R.id.home_ota_progress);
		return view;
	}

	public void setType(int type) {
		this.mType = type;
	}

	/**
	 * Sets progress, visibility and color in one call. A color of 0 keeps the current stroke
	 * color.
	 */
	public void setOtaValues(int position, int progress, boolean shouldShow, int otaProgressColor) {
		this.mPosition = position;
		mOtaProgress.setProgress(progress);
        setOtaProgressVisible(shouldShow);
		setOtaProgressColor(otaProgressColor);
	}

	public void setOtaProgressColor(int otaProgressColor) {
		// 0 means no color was given, so a fully transparent 0x00000000 can't be applied through
		// this method.
		if(otaProgressColor != 0) {
			mOtaProgress.setFinishedStrokeColor(otaProgressColor);
		}
	}

	public void setOtaProgress(int progress) {
		mOtaProgress.setProgress(progress);
	}

	public void setOtaProgressVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden ring takes no layout space.
		mOtaProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public int getPosition() {
		return mPosition;
	}

	@Override
	public void bindView() {
		String date = getDate();
		mData = HomeDataLoader.getInstance().getProgressDataHashMap().get(date);
		if (mData == null) {
			// The request is queued once per date. A rebind before the data arrives finds the
			// stored placeholder and skips this branch.
			HomeDataLoader.getInstance().addNewRequest(date);
			ProgressData emptyData = new ProgressData();
			// load state 1: loading
			emptyData.setLoadState(1);
			// The placeholder marks the date as pending for any later lookup in the shared map.
			HomeDataLoader.getInstance().getProgressDataHashMap().put(date, emptyData);
			mData = emptyData;
			showLoading();
		} else {
			if (mData.getLoadState() == 1) {
				showLoading();
			} else {
				refresh();
			}
		}
	}

	private void showLoading() {
		refresh();
	}

	private void refresh() {
		// Each case tests load state 1 first, so a pending entry shows loading even if its
		// has-data flag is set. Otherwise the has-data flag picks values or the no-data message.
		switch (mType) {
			case 0:
				if (mData.getLoadState() == 1) {
					// show loading
					mLoadingTextView.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.loading_message, mType);
					mMainTextView.setVisibility(View.GONE);
					mSubTextView.setVisibility(View.GONE);
				} else if (mData.isHasActivityData()) {
					mLoadingTextView.setVisibility(View.GONE);
					mMainTextView.setVisibility(View.VISIBLE);
					mSubTextView.setVisibility(View.VISIBLE);
					mMainTextView.setText(getViewString(), mType);
					mSubTextView.setText(getSubString(), mType);
				} else {
					// show no data
					mLoadingTextView.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.no_data, mType);
					mMainTextView.setVisibility(View.GONE);
					mSubTextView.setVisibility(View.GONE);
				}
				// The ring is set in every text state, so it reflects the entry's points and goal
				// even while loading or without data.
				mCircleProgressView.setProgress(mData.getActivityPoints(), mData.getActivityGoal(), mType);
				// Logged on every refresh call, not once per day.
				UserEventManager.sharedInstance().logEvent("m_evlaria_home_activity_day_goal");
                // A page rebound from today to another date hides the button and drops its
                // observer, so it stops reacting to share taps.
                if (DateUtil.isToday(getDate())) {
                    mShareBtn.setVisibility(View.VISIBLE);
                    TransparentClickHelper.getInstance().registerClickObserverView(mShareBtn, mOnShareBtnClick);
                } else {
                    mShareBtn.setVisibility(View.GONE);
                    TransparentClickHelper.getInstance().unregisterClickObserverView(mShareBtn);
                }
				break;

			case 1:
				if (mData.getLoadState() == 1) {
					// show loading
					mLoadingTextView.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.loading_message, mType);
					mMainTextView.setVisibility(View.GONE);
					mSubTextView.setVisibility(View.GONE);
				} else if (mData.isHasSleepData()) {
					mLoadingTextView.setVisibility(View.GONE);
					mMainTextView.setVisibility(View.VISIBLE);
					mSubTextView.setVisibility(View.VISIBLE);
					// Integer division turns seconds into whole minutes before formatting: 27030 s
					// gives 450 min, and the remaining 30 s are dropped.
					mMainTextView.setText(DateUtil.convertSleepCardFormatString(
							DateUtil.convertMinutesToHoursAndMinutesWithUnit(mData.getSleepSeconds() / 60), false), mType);
					mSubTextView.setText(getSubString(), mType);
				} else {
					// show no data
					mLoadingTextView.setVisibility(View.VISIBLE);
					mLoadingTextView.setText(R.string.no_data, mType);
					mMainTextView.setVisibility(View.GONE);
					mSubTextView.setVisibility(View.GONE);
				}
				// The ring gets raw seconds against the sleep goal, which getSubString also treats
				// as seconds by dividing by 60.
				mCircleProgressView.setProgress(mData.getSleepSeconds(), mData.getSleepGoal(), mType);
				UserEventManager.sharedInstance().logEvent("m_evlaria_home_sleep_day_goal");
                mShareBtn.setVisibility(View.GONE);
                TransparentClickHelper.getInstance().unregisterClickObserverView(mShareBtn);

				break;

			default:
				break;
		}
	}

	/**
	 * Type 0 gives the raw points as text, so 742 becomes "742". Otherwise it gives the same sleep
	 * text as the sleep branch.
	 */
	private String getViewString() {
		return mType == 0 ? String.valueOf(mData.getActivityPoints()) : DateUtil.convertSleepCardFormatString(
				DateUtil.convertMinutesToHoursAndMinutesWithUnit(mData.getSleepSeconds() / 60), false).toString();
	}

	private String getSubString() {
		String subString;
		if (mType == 0) {
			subString = PrometheusUtils.buildTextSpans(getContext().getResources().getString(R.string.goal_points), new String[]{
					String.valueOf(mData.getActivityGoal())}, null).toString();
		} else {
			// The goal is divided by 60 before formatting, so 28800 becomes 480 minutes.
			subString = PrometheusUtils.buildTextSpans(getContext().getResources().getString(R.string.goal_sleep), new String[]{
					DateUtil.convertMinutesToHoursAndMinutesForCritical(mData.getSleepGoal() / 60)}, null).toString();
		}
		return subString;
	}
}
