/*
 * A TextView whose text color follows a session type: type 0 uses the activity color, type 1 the
 * sleep color. Each setter that changes a color or the type reapplies the color, so the text and
 * its color stay in step.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircleProgressContentTextView extends TextView {
	@ColorInt
	private int mActivityValueColor;
	@ColorInt
	private int mSleepValueColor;

	// 0 = activity, 1 = sleep
	private int mSessionType = 0;

	public CircleProgressContentTextView(Context context) {
		super(context);
		init();
	}

	public CircleProgressContentTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleProgressContentTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
	}

	/**
	 * The color for the current type is reapplied, so with type 0 set this call only takes effect
	 * once the type becomes 1.
	 */
	public void setActivityValueColor(@ColorInt int activityValueColor) {
		mActivityValueColor = activityValueColor;
		refreshTxtColor();
	}

	public void setSleepValueColor(@ColorInt int sleepValueColor) {
		mSleepValueColor = sleepValueColor;
		refreshTxtColor();
	}

	/**
	 * Resolves the string resource and hands it to the String overload.
	 */
	public void setText(@StringRes int txtResId, int sessionType) {
		setText(getContext().getString(txtResId), sessionType);
	}
	
	public void setText(String value, int sessionType) {
		// The text is set first and the type stored after, so refreshTxtColor sees the new type.
		setText(value);
		mSessionType = sessionType;
		refreshTxtColor();
	}
	
	public void setText(SpannableString value, int sessionType) {
		setText(value);
		mSessionType = sessionType;
		refreshTxtColor();
	}
	
	private void refreshTxtColor() {
		switch (mSessionType) {
		case 0:
			setTextColor(mActivityValueColor);
			break;

		case 1:
			setTextColor(mSleepValueColor);
			break;

		// Any other type leaves the text color as it was.
		default:

			break;
		}
	}
}
