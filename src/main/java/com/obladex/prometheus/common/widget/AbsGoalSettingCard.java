/*
 * Base for goal-setting cards. Each constructor runs one fixed setup sequence, and subclasses fill
 * in its steps. The title view is looked up from the subclass's layout. The goal value is kept in
 * currentGoal, which subclasses update and getCurrentGoal exposes.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;

public abstract class AbsGoalSettingCard extends RelativeLayout {

	public static final String TAG = "GoalSettingCard";

	protected TextView titleTv;
	
	protected int currentGoal;
	
	public AbsGoalSettingCard(Context context) {
		super(context);
		init(context);
	}

	public AbsGoalSettingCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AbsGoalSettingCard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Subclasses supply onCreateView and setupEvents. setupEvents runs last because listeners need
	 * the views cached by setupViews. All of this runs inside the superclass constructor, before
	 * any subclass constructor body.
	 */
	protected void init (Context context) {
		View view = onCreateView();
		setupViews(view);
		setupEvents();
	}

	protected abstract View onCreateView();

	protected abstract void setupEvents();

	protected void initialTitle(int textColor, String title) {
		titleTv.setText(title);
		titleTv.setTextColor(textColor);
	}
	
	protected void initialGoal(int originGoal) {
		this.currentGoal = originGoal;
	}

	protected void setupViews(View view) {
		this.titleTv = (TextView) view.findViewById(R.id.textView_setting_title);
	}
	
	public int getCurrentGoal() {
		return currentGoal;
	}
	
}
