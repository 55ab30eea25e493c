/*
 * Shows three values in tv_11, tv_21 and tv_31, with their labels in tv_12, tv_22 and tv_32.
 * numberData keeps one row of three strings per card type (0 activity, 1 sleep, 2 weight), and "-"
 * marks a missing value. setData replaces that array, and refresh redraws the numbers, labels and
 * background for the current type. Distance is stored in miles and weight in pounds, and both are
 * converted for display by the unit fields, which stay at 0 until a setter or a UnitChangeEvent
 * changes them. On an activity card, a missing calorie value is replaced by a BMR figure from the
 * profile read at construction.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.UnitConverter;
import com.obladex.prometheus.common.event.UnitChangeEvent;
import com.obladex.prometheus.common.utils.CalorieFoodUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.MathUtils;
import com.obladex.prometheus.common.utils.ThemeUtils;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.ProfileService;

import java.math.RoundingMode;

public class EvlariaDetailNumberCard extends LinearLayout {

    private static final String TAG = "EvlariaXDetailNumberCard";

    private TextView tv_11, tv_21, tv_31;
    private TextView tv_12, tv_22, tv_32;

    // 0: activity, 1: sleep, 2: weight
    private int mCardType = 0;
    /**
     * For sleep cards, 0 selects the awake, light and restful labels, and any other value selects
     * lowest, avg and highest; other card types ignore this field.
     */
    private int mDayCountType = 0;

    private @ColorInt int mCardActivityTabBackgroundColor;
    private @ColorInt int mCardDefaultTabBackgroundColor;
    /**
     * It starts at 1, so the sleep stage dots are not drawn until refresh(type, graphType) passes
     * 0.
     */
    private int mGraphType = 1;
    /**
     * The array is indexed as numberData[cardType][column]; it needs at least three rows of three
     * strings, because refreshNumbers reads fixed indices.
     */
    private String[][] numberData = {{"-", "-", "-"}, {"-", "-", "-"}, {"-", "-", "-"}};
    private Drawable mAwakeSleepDrawable;
    private Drawable mLightSleepDrawable;
    private Drawable mRestfulSleepDrawable;
    /**
     * The profile is read once in init, so getBmrCalories does not see later changes to it.
     */
    private Profile mCurrentProfile;

    private Context mContext;

    private int displayedDistanceUnit;
    private int displayedWeightUnit;

    public EvlariaDetailNumberCard(Context context) {
        super(context);
        init(context, null);
    }

    public EvlariaDetailNumberCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
        inflater.inflate(R.layout.misfitx_number_card, this, true);

        tv_11 = (TextView) findViewById(R.id.misfitx_number_card_text_11);
        tv_12 = (TextView) findViewById(R.id.misfitx_number_card_text_12);
        tv_21 = (TextView) findViewById(R.id.misfitx_number_card_text_21);
        tv_22 = (TextView) findViewById(R.id.misfitx_number_card_text_22);
        tv_31 = (TextView) findViewById(R.id.misfitx_number_card_text_31);
        tv_32 = (TextView) findViewById(R.id.misfitx_number_card_text_32);
        // Labels are set now for the default activity type, so the card shows them before any data
        // arrives.
        refreshUnits();

        mAwakeSleepDrawable = ContextCompat.getDrawable(context, com.obladex.prometheus.R.drawable.ic_sleep_awake_dot);
        mLightSleepDrawable = ContextCompat.getDrawable(context, com.obladex.prometheus.R.drawable.ic_sleep_light_dot);
        mRestfulSleepDrawable = ContextCompat.getDrawable(context, com.obladex.prometheus.R.drawable.ic_sleep_restful_dot);

        mCurrentProfile = ProfileService.getInstance().getCurrentProfile();

    }

    public void setAwakeSleepColor(@ColorInt int color) {
        // Tinting replaces the stored drawable and refreshUnits applies it again, but the dot
        // appears only on a sleep card with day count 0 and graph type 0.
        mAwakeSleepDrawable = com.obladex.prometheus.common.utils.ThemeUtils.getTintDrawable(mAwakeSleepDrawable, color);
        refreshUnits();
    }

    public void setLightSleepColor(@ColorInt int color) {
        mLightSleepDrawable = com.obladex.prometheus.common.utils.ThemeUtils.getTintDrawable(mLightSleepDrawable, color);
        refreshUnits();
    }

    public void setRestfulSleepColor(@ColorInt int color) {
        mRestfulSleepDrawable = com.obladex.prometheus.common.utils.ThemeUtils.getTintDrawable(mRestfulSleepDrawable, color);
        refreshUnits();
    }

    public void setCardActivityTabBackgroundColor(@ColorInt int color) {
        // The colour is applied at once only when the card type is 0; otherwise it waits for
        // refreshBackground to run on a type 0 card.
        mCardActivityTabBackgroundColor = color;
        refreshBackground();
    }

    public void setCardDefaultTabBackgroundColor(@ColorInt int color) {
        mCardDefaultTabBackgroundColor = color;
        refreshBackground();
    }

    public void refreshNumbers() {
        switch (mCardType) {
            case 2:
                // Weight values go through getWeightDataByUnit, which either appends a pound unit
                // or converts the value to kilograms.
                tv_11.setText(getWeightDataByUnit(numberData[2][0]));
                tv_21.setText(getWeightDataByUnit(numberData[2][1]));
                tv_31.setText(getWeightDataByUnit(numberData[2][2]));
                break;
            case 1:
                tv_11.setText(numberData[1][0]);
                tv_21.setText(numberData[1][1]);
                tv_31.setText(numberData[1][2]);
                break;
            case 0:
                // Distance is converted to the displayed unit, calories fall back to the BMR
                // estimate when they are "-", and steps are shown as stored.
                tv_11.setText(getDistanceDataByUnit());
                if ("-".equals(numberData[0][1])) {
                    tv_21.setText(String.valueOf(getBmrCalories()));
                } else {
                    tv_21.setText(numberData[0][1]);
                }
                tv_31.setText(numberData[0][2]);
                break;
            default:
                break;
        }
        // This runs last because it reads the line counts and wraps the text that was just set.
        adjustTextSize();
    }

    public void refreshBackground() {
        // Types 1 and 2 share the default colour; any other type leaves the background unchanged.
        switch (mCardType) {
            case 0:
                setBackgroundColor(mCardActivityTabBackgroundColor);
                break;
            case 2:
            case 1:
                setBackgroundColor(mCardDefaultTabBackgroundColor);
                break;
            default:
                break;
        }

    }

    private int getBmrCalories() {
        // Height is converted from metres to centimetres (1.75 becomes 175.0), and gender code 1
        // maps to 1 while every other code maps to 0, before CalorieFoodUtils computes the figure.
        int age = mCurrentProfile.getAge();
        double weight = mCurrentProfile.getWeightInKilogram();
        double height = 100.0 * mCurrentProfile.getHeightInMeter();
        int genderType = 0;
        if (mCurrentProfile.getGender() == 1) {
            genderType = 1;
        }
        return CalorieFoodUtils.convertBodyNumericToCalories(age, weight, height, genderType);
    }

    /**
     * Unlike refresh, this does not update the background.
     */
    public void setType(int cardType, int dayCountType) {
        mCardType = cardType;
        mDayCountType = dayCountType;
        refreshUnits();
        refreshNumbers();
    }

    /**
     * A null array resets every cell to "-"; a non-null array is kept by reference, so later
     * changes to it appear on the next refresh.
     */
    public void setData(String[][] numbersendDat) {
        MLog.d(TAG, "set data");
        numberData = numbersendDat;
        if (numbersendDat == null) {
            numberData = new String[][]{{"-", "-", "-"}, {"-", "-", "-"}, {"-", "-", "-"}};
        }
        refresh();
    }

    /**
     * Numbers are redrawn before labels, and the new graph type affects only the sleep dots
     * applied in refreshUnits.
     */
    public void refresh(int current_card_type, int mCurrenGraphType) {
        MLog.d(TAG, "refresh");
        mCardType = current_card_type;
        mGraphType = mCurrenGraphType;
        refreshNumbers();
        refreshUnits();
        refreshBackground();
    }

    public void refresh() {
        refreshNumbers();
        refreshUnits();
        refreshBackground();
    }

    /**
     * Both units are read from the event before redrawing, so one event switches distance and
     * weight together.
     */
    public void refresh(UnitChangeEvent event) {
        displayedWeightUnit = event.getChangedWeightUnit();
        displayedDistanceUnit = event.getChangedDistanceUnit();
        refresh();
    }

    /**
     * This only stores the value; call refresh or setType to update the labels.
     */
    public void setSummaryType(int summaryType) {
        this.mDayCountType = summaryType;
    }

    private void refreshUnits() {
        switch (mCardType) {
            case 1:
                if (mDayCountType == 0) {
                    tv_12.setText(R.string.awake);
                    tv_22.setText(R.string.light);
                    tv_32.setText(R.string.restful);
                    if (mGraphType == 0) {
                        // The dots use the drawables tinted by the colour setters and sit 2 dp
                        // from their labels.
                        tv_12.setCompoundDrawablesWithIntrinsicBounds(mAwakeSleepDrawable, null, null, null);
                        tv_12.setCompoundDrawablePadding((int) Tools.fromDpToPx(2));

                        tv_22.setCompoundDrawablesWithIntrinsicBounds(mLightSleepDrawable, null, null, null);
                        tv_22.setCompoundDrawablePadding((int) Tools.fromDpToPx(2));

                        tv_32.setCompoundDrawablesWithIntrinsicBounds(mRestfulSleepDrawable, null, null, null);
                        tv_32.setCompoundDrawablePadding((int) Tools.fromDpToPx(2));
                    } else {
                        // Passing 0 for every resource id clears any dots left over from an
                        // earlier graph type.
                        tv_12.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        tv_22.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        tv_32.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    tv_12.setText(R.string.lowest);
                    tv_22.setText(R.string.avg);
                    tv_32.setText(R.string.highest);
                    tv_12.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tv_22.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tv_32.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                break;
            case 2:
                tv_12.setText(R.string.lowest);
                tv_22.setText(R.string.avg);
                tv_32.setText(R.string.highest);
                tv_12.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tv_22.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tv_32.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            case 0:
                // This resolves to the miles label for unit 0 and the kilometres label for any
                // other value.
                tv_12.setText(mContext.getResources().getString(getDistanceUnitStringResId()));
                tv_22.setText(R.string.calories);
                tv_32.setText(R.string.steps);
                tv_12.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tv_22.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tv_32.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                break;
            default:
                break;
        }
    }

    private int getDistanceUnitStringResId() {
        return (displayedDistanceUnit == 0) ? R.string.miles : R.string.kilomiters;
    }

    private String getDistanceDataByUnit() {
        String result;
        // Unit 0 shows the stored value unchanged. Any other unit converts it from miles and
        // rounds half up to two decimals, so a converted 3.2187 becomes "3.22". A "-" passes
        // through, but any other non-numeric string makes Double.valueOf throw
        // NumberFormatException.
        if (displayedDistanceUnit == 0) {
            result = numberData[0][0];
        } else {
            if (!numberData[0][0].equals("-")) {
                double dataValue = UnitConverter.convertMileToKm(Double.valueOf(numberData[0][0]));
                result = MathUtils.roundStr(dataValue, 2, RoundingMode.HALF_UP);
            } else {
                result = numberData[0][0];
            }
        }
        return result;
    }

    private String getWeightDataByUnit(String weightData) {
        if (!weightData.equals("-")) {
            // US units append " lbs" to the stored number. Any other unit converts pounds to
            // kilograms and rounds half up to one decimal, so a converted 68.04 becomes "68.0 kg".
            if (displayedWeightUnit == Constants.UNIT_SYSTEM_US) {
                weightData = weightData + " lbs";
            } else {
                double numberValue = UnitConverter.convertPoundToKg(Double.valueOf(weightData));
                weightData = MathUtils.roundStr(numberValue, 1, RoundingMode.HALF_UP) + " kg";
            }
        }
        return weightData;
    }

    /**
     * This setter redraws nothing; the new unit shows on the next refresh.
     */
    public void setDisplayedDistanceUnit(int unit) {
        displayedDistanceUnit = unit;

    }

    public void setDisplayedWeightUnit(int unit) {
        displayedWeightUnit = unit;
    }

    private void adjustTextSize() {
        boolean needAdjust = false;
        // If any of the three values wraps to exactly two lines, all three shrink to 76% so they
        // stay the same size.
        if (tv_11.getLineCount() == 2) {
            needAdjust = true;
        }
        if (tv_21.getLineCount() == 2) {
            needAdjust = true;
        }
        if (tv_31.getLineCount() == 2) {
            needAdjust = true;
        }
        if (needAdjust) {
            SpannableString span = new SpannableString(tv_11.getText());
            // The span covers the whole text, and refreshNumbers sets plain strings, which
            // restores full size before this check runs again.
            span.setSpan(new RelativeSizeSpan(0.76f), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_11.setText(span);
            SpannableString span2 = new SpannableString(tv_21.getText());
            span2.setSpan(new RelativeSizeSpan(0.76f), 0, span2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_21.setText(span2);
            SpannableString span3 = new SpannableString(tv_31.getText());
            span3.setSpan(new RelativeSizeSpan(0.76f), 0, span3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_31.setText(span3);
        }
    }
}
