/*
 * Card row of up to three number slots, each a value label paired with a unit label that can carry
 * a left icon. The field names say distance, calories and steps, but the slots also carry sleep
 * and weight figures. setUnits decides which slots are shown and labels them, setValues fills the
 * value labels, and the sleep color setters tint the icons that setUnits stored. Both setUnits and
 * setValues branch on array length the same way: one entry goes to the middle slot, two to the
 * outer slots, three to all. Callers should therefore pass arrays of matching length. Tapping a
 * value label only logs an analytics event.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.ThemeUtils;

public class EvlariaStoryNumberCard extends LinearLayout {
    /**
     * Story type codes passed to setValues. Only SLEEP and WEIGHT change how values are formatted;
     * the other types are shown as given.
     */
    public final static int STORY_NUMBER_CARD_TYPE_ACTIVITY = 0;
    public final static int STORY_NUMBER_CARD_TYPE_SLEEP = 1;
    public final static int STORY_NUMBER_CARD_TYPE_WEIGHT = 2;
    public final static int STORY_NUMBER_CARD_TYPE_FOOD = 3;
    public final static int STORY_NUMBER_CARD_TYPE_DRIVE = 4;

    private TextView mDistanceValueView;
    private TextView mDistanceUnitView;

    private TextView mCaloriesValueView;
    private TextView mCaloriesUnitView;

    private TextView mStepsValueView;
    private TextView mStepsUnitView;

    /**
     * Containers around each unit label, hidden and shown together with the matching value label
     * by setUnits.
     */
    private View mDistanceUnitContainer;
    private View mCaloriesUnitContianer;
    private View mStepsUnitContianer;

    /**
     * Icon resource ids from the last setUnits call, kept so the sleep color setters can tint them
     * later; null when setUnits got none.
     */
    private int[] mUnitIcons;

    public EvlariaStoryNumberCard(Context context) {
        super(context);
        init(context, null);
    }

    public EvlariaStoryNumberCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.misfitx_story_card_number_layer, this, true);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Top padding and bottom padding come from two different dimension resources.
        setPadding(0, getResources().getDimensionPixelSize(R.dimen.story_card_number_padding), 0, getResources().getDimensionPixelSize(R.dimen.story_card_action_button_margin));
        setLayoutParams(lp);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        mDistanceValueView = (TextView) findViewById(R.id.story_number1_value);
        mDistanceUnitView = (TextView) findViewById(R.id.story_number1_unit);
        mCaloriesValueView = (TextView) findViewById(R.id.story_number2_value);
        mCaloriesUnitView = (TextView) findViewById(R.id.story_number2_unit);
        mStepsValueView = (TextView) findViewById(R.id.story_number3_value);
        mStepsUnitView = (TextView) findViewById(R.id.story_number3_unit);

        mDistanceUnitContainer = findViewById(R.id.story_number1_unit_container);
        mCaloriesUnitContianer = findViewById(R.id.story_number2_unit_container);
        mStepsUnitContianer = findViewById(R.id.story_number3_unit_container);

        // Each value label logs its own fixed event name on tap; no other action is attached.
        mDistanceValueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_home_activity_miles_clicked");
            }
        });

        mCaloriesValueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_home_activity_calories_clicked");
            }
        });

        mStepsValueView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_home_activity_steps_clicked");
            }
        });
    }

    /**
     * A null array or a length other than 1, 2 or 3 leaves every label unchanged. With three
     * values, an empty entry also keeps its label's previous text, except the first sleep value.
     */
    public void setValues(String[] values, boolean isSync, int storyType) {
        if (values == null) {
            return;
        }
        int count = values.length;
        switch (count) {
            // One value goes to the middle slot and two go to the outer slots, matching the slots
            // setUnits shows for the same counts.
            case 1:
                mCaloriesValueView.setText(values[0]);
                break;
            case 2:
                mDistanceValueView.setText(values[0]);
                mStepsValueView.setText(values[1]);
                break;
            case 3:
                if (storyType == STORY_NUMBER_CARD_TYPE_SLEEP) {
                    // Sleep values go through DateUtil.convertSleepCardFormatString with true as
                    // its second argument.
                    if (!TextUtils.isEmpty(values[0])){
                        mDistanceValueView.setText(DateUtil.convertSleepCardFormatString(values[0], true));
                    } else if (TextUtils.isEmpty(values[0])){
                        // An empty first sleep value shows an empty string while syncing and 0m
                        // otherwise.
                        mDistanceValueView.setText(isSync ? "" : "0m");
                    }
                    if (!TextUtils.isEmpty(values[1])){
                        mCaloriesValueView.setText(DateUtil.convertSleepCardFormatString(values[1], true));
                    }
                    if (!TextUtils.isEmpty(values[2])){
                        mStepsValueView.setText(DateUtil.convertSleepCardFormatString(values[2], true));
                    }

                } else if(storyType == STORY_NUMBER_CARD_TYPE_WEIGHT){
                    if (!TextUtils.isEmpty(values[0])){
                        mDistanceValueView.setText(convertWeightCardFormatString(values[0]));
                    }
                    if (!TextUtils.isEmpty(values[1])){
                        mCaloriesValueView.setText(convertWeightCardFormatString(values[1]));
                    }
                    if (!TextUtils.isEmpty(values[2])){
                        mStepsValueView.setText(convertWeightCardFormatString(values[2]));
                    }
                } else {
                    if (!TextUtils.isEmpty(values[0])){
                        mDistanceValueView.setText(values[0]);
                    }
                    if (!TextUtils.isEmpty(values[1])){
                        mCaloriesValueView.setText(values[1]);
                    }
                    if (!TextUtils.isEmpty(values[2])){
                        mStepsValueView.setText(values[2]);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shrinks the unit suffix to 70% of the text size, from the first "kg" to the end of the
     * string. When there is no "kg", it starts from the first "lbs" instead. Example: "72.5kg"
     * finds kg at index 4, so characters 4 to 6 are scaled. A string with neither unit comes back
     * unstyled.
     */
    private SpannableString convertWeightCardFormatString(String s) {
        SpannableString text = new SpannableString(s);
        int unitKgIndex = s.indexOf("kg");
        if (unitKgIndex == -1){
            unitKgIndex = s.indexOf("lbs");
        }
        if (unitKgIndex != -1){
            text.setSpan(new RelativeSizeSpan(0.7f), unitKgIndex, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * units must be non-null, since its length is read directly. A non-null unitIcons needs at
     * least as many entries as units. Counts above three change no view but still replace the
     * stored icons.
     */
    public void setUnits(String[] units, int[] unitIcons) {
        mUnitIcons = unitIcons;
        int count = units.length;
        switch (count) {
            case 0:
                mDistanceValueView.setVisibility(GONE);
                mDistanceUnitContainer.setVisibility(GONE);
                mCaloriesValueView.setVisibility(GONE);
                mCaloriesUnitContianer.setVisibility(GONE);
                mStepsValueView.setVisibility(GONE);
                mStepsUnitContianer.setVisibility(GONE);
                break;
            case 1:
                // The outer slots use INVISIBLE rather than GONE, so they keep their space in the
                // row around the single middle slot.
                mDistanceValueView.setVisibility(INVISIBLE);
                mDistanceUnitContainer.setVisibility(INVISIBLE);
                mCaloriesValueView.setVisibility(VISIBLE);
                mCaloriesUnitContianer.setVisibility(VISIBLE);
                mStepsValueView.setVisibility(INVISIBLE);
                mStepsUnitContianer.setVisibility(INVISIBLE);

                mCaloriesUnitView.setText(units[0]);
                if (unitIcons != null) {
                    mCaloriesUnitView.setCompoundDrawablesWithIntrinsicBounds(unitIcons[0], 0, 0, 0);
                } else {
                    // With no icons, any icon left from an earlier call is cleared.
                    mCaloriesUnitView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                break;
            case 2:
                mDistanceValueView.setVisibility(VISIBLE);
                mDistanceUnitContainer.setVisibility(VISIBLE);
                // Two units use the outer slots and remove the middle one from the layout
                // entirely.
                mCaloriesValueView.setVisibility(GONE);
                mCaloriesUnitContianer.setVisibility(GONE);
                mStepsValueView.setVisibility(VISIBLE);
                mStepsUnitContianer.setVisibility(VISIBLE);

                mDistanceUnitView.setText(units[0]);
                mStepsUnitView.setText(units[1]);
                if (unitIcons != null) {
                    mDistanceUnitView.setCompoundDrawablesWithIntrinsicBounds(unitIcons[0], 0, 0, 0);
                    mStepsUnitView.setCompoundDrawablesWithIntrinsicBounds(unitIcons[1], 0, 0, 0);
                } else {
                    mDistanceUnitView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mStepsUnitView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                break;
            case 3:
                mDistanceValueView.setVisibility(VISIBLE);
                mDistanceUnitContainer.setVisibility(VISIBLE);
                mCaloriesUnitContianer.setVisibility(VISIBLE);
                mCaloriesValueView.setVisibility(VISIBLE);
                mStepsValueView.setVisibility(VISIBLE);
                mStepsUnitContianer.setVisibility(VISIBLE);

                mDistanceUnitView.setText(units[0]);
                mCaloriesUnitView.setText(units[1]);
                mStepsUnitView.setText(units[2]);
                if (unitIcons != null) {
                    mDistanceUnitView.setCompoundDrawablesWithIntrinsicBounds(unitIcons[0], 0, 0, 0);
                    mCaloriesUnitView.setCompoundDrawablesWithIntrinsicBounds(unitIcons[1], 0, 0, 0);
                    mStepsUnitView.setCompoundDrawablesWithIntrinsicBounds(unitIcons[2], 0, 0, 0);
                } else {
                    mDistanceUnitView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mCaloriesUnitView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mStepsUnitView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Colors only the value labels. setUnitColor colors the unit labels' text, not their icons.
     */
    public void setTitleColor(@ColorInt int color) {
        mDistanceValueView.setTextColor(color);
        mCaloriesValueView.setTextColor(color);
        mStepsValueView.setTextColor(color);
    }

    public void setUnitColor(@ColorInt int color) {
        mDistanceUnitView.setTextColor(color);
        mCaloriesUnitView.setTextColor(color);
        mStepsUnitView.setTextColor(color);
    }

    /**
     * The three sleep color setters take stored icons 0, 1 and 2, pass each through
     * ThemeUtils.getTintDrawable, and set the result on the first, middle and last unit labels.
     * Each returns early unless enough icons are stored: at least one here, at least two for light
     * sleep, exactly three for restful sleep. A later setUnits call puts the untinted icons back.
     */
    public void setAwakeSleepColor(@ColorInt int awakeSleepColor) {
        if (mUnitIcons == null || mUnitIcons.length == 0) {
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), mUnitIcons[0]);
        if (drawable != null){
            mDistanceUnitView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getTintDrawable(drawable, awakeSleepColor), null, null, null);
        }
    }

    public void setLightSleepColor(@ColorInt int lightSleepColor) {
        if (mUnitIcons == null || mUnitIcons.length < 2) {
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), mUnitIcons[1]);
        if (drawable != null){
            mCaloriesUnitView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getTintDrawable(drawable, lightSleepColor), null, null, null);
        }
    }

    public void setRestfulSleepColor(@ColorInt int restfulSleepColor) {
        if (mUnitIcons == null || mUnitIcons.length != 3) {
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(getContext(), mUnitIcons[2]);
        if (drawable != null){
            mStepsUnitView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getTintDrawable(drawable, restfulSleepColor), null, null, null);
        }
    }
}
