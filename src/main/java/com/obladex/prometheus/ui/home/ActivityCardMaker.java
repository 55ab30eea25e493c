/*
 * Fills a shared story-card view from one activity session. It sets the subtitle, points, footer,
 * icon, title, collapse toggle and the metric columns. renderActivityCard is the only entry point,
 * and it calls the private helpers in a fixed order. refreshThirdCardView sets the isThirdParty
 * field, and refreshUIByActivityType and setUnuseWidgetsVisibility then read it. Because of that,
 * the source check must run before the other two. The class is a lazily created singleton, so the
 * field carries state between calls, but each render overwrites it before reading it.
 */
package com.obladex.prometheus.ui.home;

import android.content.Context;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.ble.tagging.ActivityTypeInfo;
import com.obladex.prometheus.common.UnitConverter;
import com.obladex.prometheus.common.enums.ActivityType;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.MathUtils;
import com.obladex.prometheus.common.widget.AbstractStoryCardView;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.service.AlgorithmUtil;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.ui.home.uidata.ActivityUIData;

import java.math.RoundingMode;
import java.util.Locale;

public class ActivityCardMaker {
    public static final String TAG = "ActivityCardMaker";

    /**
     * Set by refreshThirdCardView on every render, and only valid after it. It decides whether the
     * steps column and the top-right points are shown and whether the footer shows.
     */
    private boolean isThirdParty;
    
    private static ActivityCardMaker sDefaultInstance;
    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ActivityCardMaker getDefault(){
        if(sDefaultInstance == null){
            sDefaultInstance = new ActivityCardMaker();
        }
        return sDefaultInstance;
    }
    private ActivityCardMaker(){}

    
    /**
     * The order below matters: refreshThirdCardView must come before refreshUIByActivityType and
     * setUnuseWidgetsVisibility, because both read the isThirdParty value it sets.
     */
    public void renderActivityCard(final Context mContext, final AbstractStoryCardView cardView,
                                   final ActivityUIData activityUIData, boolean collapse) {
        MLog.d(TAG, "renderActivityCard() entered");
        
        boolean isManuallyLog = false;
       
        // tracking method 2: logged manually by the user
        if (activityUIData.getActivitySession().getTrackingMethod() == 2) {
            isManuallyLog = true;
        }
        int activityType = activityUIData.getActivitySession().getActivityType();
        // Types 8 and 9 get the same treatment as manually logged sessions: no points block and no
        // metric columns.
        boolean isMeditateOrSleep = (activityType == 8) || (activityType == 9);
        // these activity types are shown like manually logged sessions
        isManuallyLog = isManuallyLog || isMeditateOrSleep;
        
        // Passes !isManuallyLog as a flag, so manual, type 8 and type 9 cards are refreshed
        // differently from tracked ones.
        cardView.refresh(R.color.misfitx_red, !isManuallyLog, true, false, true, false);
        
        cardView.getSubTitleTv()
                .setText(DateUtil
                         .convertTimestampToHourAndMinuteFormat(activityUIData.getStartTime(),
                         activityUIData.getTimezoneOffset())
                         + " for "
                         + DateUtil.convertSecondsToTimeDisplayFormatWithSec(activityUIData.getDuration()));
        
        // Only device-sourced, tracked sessions are locked when the profile disables editing;
        // manual ones keep their edit layer.
        if(activityUIData.getActivitySession().getSource() == 0 &&
           !isManuallyLog && ProfileService.getInstance().getCurrentProfile().isDisableEdit()){
            hideEditButtonLayer(cardView);
        } else {
            // Third-party sessions that pass this check still lose the edit layer later, when
            // refreshThirdCardView calls hideEditButtonLayer.
            cardView.getShadowLayout().setVisibility(View.VISIBLE);
        }
        
        if (!isManuallyLog) {
            cardView.getTopRightMainTv()
                    .setText(String.valueOf(AlgorithmUtil.convertRealPointToDisplayPoint((int) activityUIData.getPoints())));
            cardView.getTopRightSubTv().setText(mContext.getString(R.string.points));
        }else {
            cardView.getRightTopView().setVisibility(View.GONE);
        }
        
        cardView.getTriangleIv().setColor(mContext.getResources().getColor(R.color.misfitx_red));
        cardView.setTag(activityUIData);
        
        refreshThirdCardView(mContext, activityUIData, cardView);
        refreshUIByActivityType(mContext, activityUIData, activityUIData.getPoints(), cardView, collapse);
        // The metric columns are filled only for tracked sessions; manual cards show the spacer
        // instead.
        if (!isManuallyLog) {
            cardView.getEditButtonTopSpacer().setVisibility(View.GONE);
            setUnuseWidgetsVisibility(mContext, cardView, activityUIData);
        } else {
            cardView.getEditButtonTopSpacer().setVisibility(View.VISIBLE);

        }
    }
    
    /**
     * Both visibility calls depend on isThirdParty, so this must run after refreshThirdCardView.
     * Swimming (type 3) uses its own units and values; every other type uses the generic distance,
     * calories and steps set.
     */
    private void setUnuseWidgetsVisibility(Context mContext, AbstractStoryCardView cardView, ActivityUIData activityUIData) {
        cardView.getRightTopView().setVisibility(isThirdParty ? View.GONE : View.VISIBLE);
        cardView.getTopRightSubTv().setVisibility(isThirdParty ? View.GONE : View.VISIBLE);
        // activity type 3: swimming
        if(activityUIData.getActivityType() == 3){
            cardView.getNumberView().setUnits(getSwimmingActivityCardUnits(mContext, activityUIData), null);
            // The units and values arrays are index-paired, so both branches must return arrays of
            // the same length and order.
            cardView.getNumberView().setValues(wrapSwimmingActivityCardNumberValues(activityUIData), false, 0);
        } else {
            cardView.getNumberView().setUnits(getActivityCardUnits(mContext, isThirdParty), null);
            cardView.getNumberView().setValues(wrapActivityCardNumberValues(activityUIData.getDistance(),
                                                                    activityUIData.getCalories(),
                                                                    activityUIData.getSteps(),
                                                                    isThirdParty), false, 0);
        }
    }


    
    /**
     * The default label shares case 0, so an unknown source shows no footer and is not treated as
     * third party. Only the three listed partner codes set isThirdParty to true.
     */
    private void refreshThirdCardView(Context mContext, ActivityUIData activityUIData,
            AbstractStoryCardView cardView) {
        ActivitySession activitySession = activityUIData.getActivitySession();
        // Source 0 is the device itself, and 1000, 1001 and 1003 are the listed partner services.
        // Any other source is rendered like source 0.
        switch (activitySession.getSource()) {
            default:
            case 0:
                cardView.getFooterView().setVisibility(View.GONE);
                isThirdParty = false;
                break;
            case 1001:
                cardView.refreshMisfitxFooter(true, R.drawable.ic_activities_runkeeper,
                        R.string.run_keeper);
                isThirdParty = true;
                break;
            case 1003:
                cardView.refreshMisfitxFooter(true, R.drawable.ic_activities_mapmyfitness,
                        R.string.map_my_fitness);
                isThirdParty = true;
                break;
            case 1000:
                cardView.refreshMisfitxFooter(true, R.drawable.ic_activities_myfitnesspal,
                        R.string.myfitnesspal);
                isThirdParty = true;
                break;

        }

        // Third-party sessions can never be edited, whatever the profile setting.
        if (isThirdParty) {
            hideEditButtonLayer(cardView);
        }
    }

   
    
    private void hideEditButtonLayer(AbstractStoryCardView cardView) {
        cardView.getEditButton().setVisibility(View.GONE);
        cardView.getShadowLayout().setVisibility(View.GONE);
    }
    

    /**
     * Distance goes through the unit converter and is printed with one decimal in Locale.US, so
     * the separator is always a dot. For example, a converted 3.46 becomes "3.5". Calories are
     * rounded with zero decimals and RoundingMode.DOWN, so 123.9 becomes "123". Third-party cards
     * leave out steps, which matches the two units from getActivityCardUnits.
     */
    private String[] wrapActivityCardNumberValues(double distance, double calories, int steps,
            boolean isThirdParty) {
        String roundStr = String.format(Locale.US, "%.1f", UnitConverter.getDistanceByUnit(distance));
        if (!isThirdParty) {
            return new String[] {roundStr,
                MathUtils.roundStr(calories, 0, RoundingMode.DOWN),
                    Integer.toString(steps)};
        }
        else {
            return new String[] {roundStr,
                MathUtils.roundStr(calories, 0, RoundingMode.DOWN)};
        }
    }
    
    /**
     * With lap counting, the first value is distance, found as laps times pool length: 20 laps in
     * a 25 pool gives "500". Then come calories and laps. Without lap counting, only calories is
     * returned.
     */
    private String[] wrapSwimmingActivityCardNumberValues(ActivityUIData uiActivity){
        if(uiActivity.isLapCounting()){
           return new String[]{
                   Integer.toString(uiActivity.getLaps() * uiActivity.getPoolLength()),
                   MathUtils.roundStr(uiActivity.getCalories(), 0, RoundingMode.DOWN),
                   Integer.toString(uiActivity.getLaps())}; 
        } else {
            return new String[]{
                    MathUtils.roundStr(uiActivity.getCalories(), 0, RoundingMode.DOWN)};
        }
    }

    /**
     * Returns three units, or two for third-party sources, to match wrapActivityCardNumberValues.
     */
    private String[] getActivityCardUnits(Context mContext,
            boolean isThirdParty) {
        String distanceUnit = UnitConverter.getDistanceUnitStringByProfile(mContext);
        String caloriesUnit = mContext.getResources().getString(R.string.calories);
        if (!isThirdParty) {            
            return new String[] {distanceUnit,
                caloriesUnit,
                mContext.getResources().getString(R.string.steps)};
        }
        else {
            return new String[] {distanceUnit,
                caloriesUnit};
        }
    }
    
    /**
     * The first unit is yards when the pool length unit is 2 and meters for any other value. It
     * pairs with the laps-times-length distance in wrapSwimmingActivityCardNumberValues.
     */
    private String []getSwimmingActivityCardUnits(Context mContext, ActivityUIData uiActivity){
        if(uiActivity.isLapCounting()){
            return new String[]{
                mContext.getResources().getString(uiActivity.getPoolLengthUnit() == 2 ?
                    R.string.pool_length_unit_yds : R.string.pool_length_unit_meters),
                    mContext.getResources().getString(R.string.calories),
                    mContext.getResources().getString(R.string.pool_length_laps_lower)
            };
         } else {
             return new String[]{
                 mContext.getResources().getString(R.string.calories)
             };
         }
    }

    /**
     * Picks a title string, a white icon and a black icon from the activity type. It then applies
     * the icon and collapse state, and sets the title and expand toggle. Both ids start at -1, and
     * the toggle setup at the end relies on that.
     */
    private void refreshUIByActivityType(Context mContext,
            ActivityUIData activityUIData, double points,
            AbstractStoryCardView cardView, boolean collapse) {
        int activityNameId = -1;
        int activityImgId = -1;
        int alterActivityImgid = -1;
        switch (activityUIData.getActivityType()) {
            case 5:
                activityNameId = R.string.tennis;
                activityImgId = R.drawable.ic_activity_tennis_white;
                alterActivityImgid = R.drawable.ic_story_tennis_black;
                break;
            case 6:
                activityNameId = R.string.basketball;
                activityImgId = R.drawable.ic_activity_basketball_white;
                alterActivityImgid = R.drawable.ic_story_baskeball_black;
                break;
            case 7:
                activityNameId = R.string.soccer;
                activityImgId = R.drawable.ic_activity_soccer_white;
                alterActivityImgid = R.drawable.ic_story_soccer_black;
                break;

            case 4:
                activityNameId = R.string.walking;
                activityImgId = R.drawable.ic_activity_walking_white;
                alterActivityImgid = R.drawable.ic_story_walk_black;
                break;
            case 1:
                activityNameId = R.string.running;
                activityImgId = R.drawable.ic_activity_running_white;
                alterActivityImgid = R.drawable.ic_story_running_black;
                break;
            case 2:
                activityNameId = R.string.cycling;
                activityImgId = R.drawable.ic_activity_cycling_white;
                alterActivityImgid = R.drawable.ic_story_cycle_black;
                break;
            case 3:
                activityNameId = R.string.swimming;
                activityImgId = R.drawable.ic_activity_swimming_white;
                alterActivityImgid = R.drawable.ic_story_swim_black;
                // tracking method 5: lap counting powered by Speedo
                if(activityUIData.getTrackingMethod() == 5){
                    setFooterViewForSpeedo(cardView);
                }
                break;
            case 8:
                activityNameId = ActivityType.getString(8);
                activityImgId = R.drawable.ic_activity_yoga_white;
                alterActivityImgid = R.drawable.ic_story_yoga_black;
                break;
            case 9:
                activityNameId = ActivityType.getString(9);
                activityImgId = R.drawable.ic_activity_dancing_white;
                alterActivityImgid = R.drawable.ic_story_dancing_black;
                break;
            case 0:
                // generic activity, named by its intensity
                int intensityLevel = ActivityTypeInfo.getIntensityLevelForActivitySession((float) points);
                switch (intensityLevel) {
                    case 1: // mild
                    case 2: // mild
                        activityNameId = R.string.intentity_mild;
                        activityImgId = R.drawable.ic_activity_walking_white;
                        alterActivityImgid = R.drawable.ic_story_walk_black;
                        break;
                    case 3: // moderate
                        activityNameId = R.string.intentity_moderate;
                        activityImgId = R.drawable.ic_activity_moderate_white;
                        alterActivityImgid = R.drawable.ic_story_moderate_black;
                        break;
                    case 4: // active
                        activityNameId = R.string.intentity_active;
                        activityImgId = R.drawable.ic_activity_running_white;
                        alterActivityImgid = R.drawable.ic_story_running_black;
                        break;
                    default:
                        activityNameId = R.string.intentity_active;
                        activityImgId = R.drawable.ic_activity_running_white;
                        alterActivityImgid = R.drawable.ic_story_running_black;
                        break;
                }
                
                break;
            case 2000:
                // third-party activity, icon picked by its name
                String thirdPartActivityName = activityUIData.getActivitySession()
                        .getActivityName();
                // With a name, icons are matched against localized strings; without one, the
                // general icons are used. The title id stays -1 in both cases, because the title
                // comes from the raw name further down.
                if (null != thirdPartActivityName) {
                    activityImgId = checkWhiteIconByThirdPartActivityName(thirdPartActivityName, mContext);
                    alterActivityImgid = checkBlackIconByThirdPartActivityName(
                            activityUIData.getActivitySession().getActivityName(), mContext);
                } else {
                    activityImgId = R.drawable.ic_story_general;
                    alterActivityImgid = R.drawable.ic_story_general_black;
                }
                break;
            // Any type not listed above is shown with the soccer title and icons.
            default:
                activityNameId = R.string.soccer;
                activityImgId = R.drawable.ic_activity_soccer_white;
                alterActivityImgid = R.drawable.ic_story_soccer_black;
                break;
        }

        // Reads isThirdParty, so it relies on refreshThirdCardView having run earlier in this
        // render.
        boolean toShowFootBarView = toShowFooterView(activityUIData);
        cardView.setSessionIcon(activityImgId, alterActivityImgid);

        cardView.setCollapsed(collapse, toShowFootBarView, false);

        // Type 2000 always gets the toggle here, because its title id is still -1. All other
        // listed types get it through the check below instead, so no card gets the listener twice.
        if (activityUIData.getActivityType() == 2000) {
            cardView.getTitleTv().setText(activityUIData.getActivitySession().getActivityName());

            setUpEventImageViewEvent(cardView, toShowFootBarView);

        } else {
            cardView.getTitleTv().setText(activityNameId);
        }

        // For types 0 to 9 and unknown types, both ids are set, so the toggle is installed. Type
        // 2000 never passes this check.
        if (activityNameId != -1 && activityImgId != -1) {
            setUpEventImageViewEvent(cardView, toShowFootBarView);
        }
    }
    

    /**
     * The footer flag is captured when the card is rendered. Each tap flips the collapsed state
     * and keeps that footer choice.
     */
    private void setUpEventImageViewEvent(final AbstractStoryCardView cardView, 
                                          final boolean finalToShowFooter) {
        cardView.setOnEventClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardView.setCollapsed(!cardView.isCollapsed(),
                                                                 finalToShowFooter);
            }
        });
    }

    /**
     * Walking is matched when the name contains the localized word or the walk category. Running
     * and cycling are matched on an exact name or their category. The other sports need an exact
     * match. The first match wins, and anything else gets the general icon.
     */
    private int checkWhiteIconByThirdPartActivityName(String thirdPartActivityName, Context mContext) {
        if (thirdPartActivityName.contains(mContext.getResources().getString(R.string.walking))
                || thirdPartActivityName.contains(mContext.getResources().getString(
                        R.string.thirdpart_walk_category))) {
            return R.drawable.ic_activity_walking_white;
        } else if (thirdPartActivityName.equals(mContext.getResources().getString(
                R.string.running))
                || thirdPartActivityName.contains(mContext.getResources().getString(
                        R.string.thirdpart_run_category))) {
            return R.drawable.ic_activity_running_white;
        } else if (thirdPartActivityName.equals(mContext.getResources().getString(
                R.string.basketball))) {
            return R.drawable.ic_activity_basketball_white;
        } else if (thirdPartActivityName.equals(mContext.getResources().getString(
                R.string.soccer))) {
            return R.drawable.ic_activity_soccer_white;
        } else if (thirdPartActivityName.equals(mContext.getResources().getString(
                R.string.cycling))
                || thirdPartActivityName.contains(mContext.getResources().getString(
                        R.string.thirdpart_riding_bike_category))) {
            return R.drawable.ic_activity_cycling_white;
        } else if (thirdPartActivityName.equals(mContext.getResources().getString(
                R.string.swimming))){
            return R.drawable.ic_activity_swimming_white;
        }else {
            return R.drawable.ic_story_general;
        }
    }

    /**
     * Walking is matched only on an exact name or the walk category. The branch order and general
     * fallback follow the white-icon lookup, but cycling is checked before basketball here.
     */
    private int checkBlackIconByThirdPartActivityName(String thirdPartActivityName, Context mContext) {
        if (thirdPartActivityName.equals(mContext.getResources().getString(R.string.walking))
                || thirdPartActivityName.contains(mContext.getResources().getString(
                        R.string.thirdpart_walk_category))) {
            return R.drawable.ic_story_walk_black;
        } else if (thirdPartActivityName.equals(mContext.getResources().getString(
                R.string.running))
                || thirdPartActivityName.contains(mContext.getResources().getString(
                        R.string.thirdpart_run_category))) {
            return R.drawable.ic_story_running_black;
        } else if (thirdPartActivityName.equals(mContext.getResources().getString(
                R.string.cycling))
                || thirdPartActivityName.contains(mContext.getResources().getString(
                        R.string.thirdpart_riding_bike_category))) {
            return R.drawable.ic_story_cycle_black;
        } else if (thirdPartActivityName.equals(mContext.getResources().getString(
                R.string.basketball))) {
            return R.drawable.ic_story_baskeball_black;
        } else if (thirdPartActivityName.equals(mContext.getResources().getString(
                R.string.soccer))) {
            return R.drawable.ic_story_soccer_black;
        } else if (thirdPartActivityName.equals(mContext.getResources().getString(
                R.string.swimming))){
            return R.drawable.ic_story_swim_black;
        }
         else {
            return R.drawable.ic_story_general_black;
        }
    }

    /**
     * Shows the footer for third-party sessions and for swimming with tracking method 5, the two
     * cases that fill it.
     */
    private boolean toShowFooterView(ActivityUIData activityUIData) {
        boolean speedoTrackedSwimming = activityUIData.getTrackingMethod() == 5 &&
                activityUIData.getActivityType() == 3;
        return isThirdParty || speedoTrackedSwimming;
    }
    
    private void setFooterViewForSpeedo(AbstractStoryCardView cardView){
        cardView.refreshMisfitxFooter(true, R.drawable.ic_trench_activity_card_label,
                R.string.lap_counting_powered_by, R.string.pool_length_speedo);
    }
}
