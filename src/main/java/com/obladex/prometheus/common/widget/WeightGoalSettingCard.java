/*
 * Lets the user pick a weight goal on a range bar centred on the current weight, showing the goal
 * number, its unit and a lose or gain caption. init sets the unit, the allowed span and the step
 * size, then picks a starting goal. Weights are mapped to integer progress steps counted from the
 * current weight, so progress 0 is the current weight. When the bar reports a change, the listener
 * maps progress back to a weight, stores it as the goal, refreshes the thumb caption and logs an
 * edit event. The unit, current weight and step size are shared state that the converters and
 * captions all read, so init must set them before progress values mean anything.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.MathUtils;
import com.obladex.prometheus.common.widget.rangeBars.RangeBar;
import com.obladex.prometheus.common.widget.rangebar.WeightGoalRangeBar;

import java.math.RoundingMode;

/**
 * this widget is used to shown weight goal setting card in the setting screen.
 * 
 */
public class WeightGoalSettingCard extends AbsGoalSettingCard {
	/**
	 * Kilogram span: 20 kg either side of the current weight in 0.5 kg steps, so 80 steps in all
	 * before the lower bound is clamped.
	 */
	private static final int WEIGHT_RANGE_FOR_KG = 20;
	private static final double PROGRESS_INTERVAL_FOR_KG = 0.5d;

	/**
	 * Pound span: 50 lb either side in 1 lb steps, so 100 steps in all before clamping.
	 */
	private static final int WEIGHT_RANGE_FOR_POUNDS = 50;
	private static final double PROGRESS_INTERVAL_FOR_POUNDS = 1.0d;

	private TextView weightGoalTv;
	private TextView weightGoalUnitTv;

	private WeightGoalRangeBar rangeBar;
	/**
	 * Compared only with Constants.UNIT_SYSTEM_US; any other value is formatted and stepped as
	 * kilograms.
	 */
	private int weightUnit;
	private double mCurrentWeight;
	private double mCurrentWeightGoal;

	/**
	 * Set by init from the current weight and unit; the range bar holds these as progress steps,
	 * not weights.
	 */
	private double maxValue;
	private double minValue;
	private double progressInterval;

	public WeightGoalSettingCard(Context context) {
		super(context);
	}

	public WeightGoalSettingCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeightGoalSettingCard(Context context, AttributeSet attrs,
								 int defStyle) {
		super(context, attrs, defStyle);
	}

	protected View onCreateView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.widget_setting_weight_goal_card,
				this, true);
		return view;
	}

	protected void setupEvents() {
		rangeBar.setProgressChangedListener(new RangeBar.ProgressChangedListener() {
			@Override
			public void onProgressChanged(RangeBar view, int progress) {
				// Example in kg with a current weight of 70: progress -9 gives -9 * 0.5 + 70 =
				// 65.5.
				double goal = convertProgressToWeight(progress);
				initialGoal(goal);
				((WeightGoalRangeBar) view).setGoalText(getWeightThumbSubString());
				MLog.d("GoalSettingCard", "onIndexChangeListener "
						+ mCurrentWeightGoal);

				// Logged each time this listener fires.
				UserEventManager.sharedInstance().logEvent(
						"m_evlaria_event_edit_goal", "goal", "Weight");
			}

		});
	}

	private String getWeightThumbSubString(){
		StringBuilder result = new StringBuilder();
		// A goal equal to the current weight takes this branch and reads as a loss of 0. Example:
		// current 70 kg and goal 65.5 kg give the lose string followed by 4.5kg; pound amounts are
		// rounded to whole numbers.
		if(mCurrentWeightGoal <= mCurrentWeight){
			if (weightUnit == Constants.UNIT_SYSTEM_US) {
				result.append(getResources().getString(R.string.lose_weight)).append(" ").append(MathUtils.roundStr(mCurrentWeight - mCurrentWeightGoal, 0, RoundingMode.HALF_UP)).append("lbs");
			} else {
				result.append(getResources().getString(R.string.lose_weight)).append(" ").append(MathUtils.roundStr(mCurrentWeight - mCurrentWeightGoal, 1, RoundingMode.HALF_UP)).append("kg");
			}
		}else {
			if (weightUnit == Constants.UNIT_SYSTEM_US) {
				result.append(getResources().getString(R.string.gain_weight)).append(" ").append(MathUtils.roundStr(mCurrentWeightGoal - mCurrentWeight, 0, RoundingMode.HALF_UP)).append("lbs");
			} else {
				result.append(getResources().getString(R.string.gain_weight)).append(" ").append(MathUtils.roundStr(mCurrentWeightGoal - mCurrentWeight, 1, RoundingMode.HALF_UP)).append("kg");
			}
		}
		return result.toString();
	}

	/**
	 * find view by id
	 */
	protected void setupViews(View view) {
		super.setupViews(view);
		weightGoalTv = (TextView) view.findViewById(R.id.weight_goal_tv);
		weightGoalUnitTv = (TextView) view
				.findViewById(R.id.weight_goal_unit_tv);
		rangeBar = (WeightGoalRangeBar) view
				.findViewById(R.id.rangeSeekbar);
		// Turns off the bar's own saved-state restore, so its position comes only from init.
		rangeBar.setSaveEnabled(false);
	}

	/**
	 * Stores the goal and shows it with 0 decimals for pounds or 1 for kilograms. It reads
	 * weightUnit, so the unit must be set first, and it does not move the bar.
	 */
	public void initialGoal(double originGoal) {
		mCurrentWeightGoal = originGoal;
		if (weightUnit == Constants.UNIT_SYSTEM_US) {
			weightGoalTv.setText(MathUtils.roundStr(originGoal, 0, RoundingMode.HALF_UP));
		} else {
			weightGoalTv.setText(MathUtils.roundStr(originGoal, 1, RoundingMode.HALF_UP));
		}
	}

	/**
	 * Progress is measured from this value, so it must be set before any weight/progress
	 * conversion; it also sets the unit label and the bar's current-weight caption.
	 */
	public void setCurrentWeight(double currentWeight) {
		mCurrentWeight = currentWeight;
		StringBuilder currentWeightBuilder = new StringBuilder();
		String weightThumbSub;
		if (weightUnit == Constants.UNIT_SYSTEM_US) {
			currentWeightBuilder.append(getResources().getString(R.string.current_weight)).append(" ").append(MathUtils.roundStr(currentWeight, 0, RoundingMode.HALF_UP)).append("lbs");
			weightGoalUnitTv.setText("lbs");
		} else {
			currentWeightBuilder.append(getResources().getString(R.string.current_weight)).append(" ").append(MathUtils.roundStr(currentWeight, 1, RoundingMode.HALF_UP)).append("kg");
			weightGoalUnitTv.setText("kg");
		}
		weightThumbSub = currentWeightBuilder.toString();
		rangeBar.setCurrentWeightText(weightThumbSub);
	}

	public void setWeightUnit(int weightUnit) {
		this.weightUnit = weightUnit;
	}

	/**
	 * initial the weight goal range bar
	 * 
	 * @param weightUnit
	 *            unit system
	 * @param currentWeight
	 *            current weight
	 * @param originGoal
	 *            current weight goal
	 */
	public void init(int weightUnit, double currentWeight, double originGoal) {
		MLog.d("GoalSettingCard", "origin goal " + originGoal);
		if (weightUnit == Constants.UNIT_SYSTEM_US) {
			maxValue = currentWeight + WEIGHT_RANGE_FOR_POUNDS;
			minValue = currentWeight - WEIGHT_RANGE_FOR_POUNDS;
			progressInterval = PROGRESS_INTERVAL_FOR_POUNDS;
			// Pounds never go below 22: a current weight of 60 lb gives 10, which is raised to 22.
			minValue = Math.max(minValue, 22.0d);
		} else {
			maxValue = currentWeight + WEIGHT_RANGE_FOR_KG;
			minValue = currentWeight - WEIGHT_RANGE_FOR_KG;
			progressInterval = PROGRESS_INTERVAL_FOR_KG;
			// Kilograms never go below 10: a current weight of 25 kg gives 5, which is raised to
			// 10.
			minValue = Math.max(minValue, 10.0d);
		}

		// A goal outside the span falls back to the current weight. Example in kg with current 70:
		// the span is 50 to 90, so a stored goal of 95 starts at 70.
		double goal = (originGoal > maxValue || originGoal < minValue) ? currentWeight
				: originGoal;

		// The unit must be stored before initialGoal and setCurrentWeight, which format by it, and
		// mCurrentWeight must be set before the conversions below.
		setWeightUnit(weightUnit);
		initialGoal(goal);

		setCurrentWeight(currentWeight);

		// Example in kg with current 70: max 90 gives 40, min 50 gives -40, and a goal of 65.5
		// gives -9.
		rangeBar.setMax(convertWeightToProgress(maxValue));
		rangeBar.setMin(convertWeightToProgress(minValue));
		rangeBar.setProgress(convertWeightToProgress(mCurrentWeightGoal));
		rangeBar.setGoalText(getWeightThumbSubString());
	}

	private int convertWeightToProgress(double weight) {
		// The int cast truncates toward zero. Example in kg with current 70: a weight of 65.8
		// gives -8.4, hence -8, which converts back to 66.
		double v = (weight - mCurrentWeight) / progressInterval;
		return (int) v;
	}

	private double convertProgressToWeight(int progress) {
		double value = progress * progressInterval + mCurrentWeight;
		return value;
	}

	/**
	 * Holds the last value set by init or by the bar listener.
	 */
	public double getCurrentWeightGoal() {
		return mCurrentWeightGoal;
	}
}
