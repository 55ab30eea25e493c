/*
 * Shows three goal cards (activity, sleep and weight), seeded from the last stored settings and
 * the current profile, and saves edits when the user presses back. onCreate runs its steps in
 * order: services are obtained and the activity is registered on the main bus before local values
 * are read, and the cards are first filled from global stats cached in preferences. Loading fresh
 * global stats shows a progress dialog; the GlobalStatsLoadFinishEvent handler re-reads the cache,
 * refills the cards and dismisses the dialog. On back, valid changed goals are written to local
 * settings and sent to the server, and a SettingGoalChangeEvent is posted once the server
 * confirms.
 */
package com.obladex.prometheus.ui.profile;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.fitness.SettingsRequest;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.SettingGoalDataloader;
import com.obladex.prometheus.common.UnitConverter;
import com.obladex.prometheus.common.event.GlobalStatsLoadFinishEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.SettingGoalChangeEvent;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.GlobalStatsManager;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.MathUtils;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.ToastUtils;
import com.obladex.prometheus.common.widget.ActivityGoalSettingCard;
import com.obladex.prometheus.common.widget.SleepGoalSettingCard;
import com.obladex.prometheus.common.widget.WeightGoalSettingCard;
import com.obladex.prometheus.model.GlobalStats;
import com.obladex.prometheus.model.MetaMessage;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.service.AlgorithmUtil;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.SettingsService;
import com.obladex.prometheus.ui.BaseActionBarActivity;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * set the user activity goal , sleep goal or weight goal.
 */
public class SettingGoalActivity extends BaseActionBarActivity{

    public static final String TAG = "SettingGoalActivity";

    private ActivityGoalSettingCard activityCard;

    private SleepGoalSettingCard sleepCard;

    private WeightGoalSettingCard weightCard;

    private SettingsService settingsService;

    private ProfileService mProfileService;

    private Profile mProfile;

    private Settings currentSettings;

    private GlobalStats globalStats;

    /**
     * Current and goal weights are held in the displayed unit: whole pounds for the US unit
     * system, otherwise kilograms to one decimal.
     */
    private double mCurrentWeight;

    /**
     * The goal as loaded. It is compared with mEditWeightGoal to detect an edit and to decide
     * whether the stored goal is overwritten.
     */
    private double mOriginWeightGoal;

    private double mEditWeightGoal;

    /**
     * Activity goals here are display points, converted from and to real points through
     * AlgorithmUtil.
     */
    private int originActivityGoal;

    private int mEditedActivityGoal;

    /**
     * Sleep goal as stored in settings, passed unchanged to the sleep card.
     */
    private int originSleepGoalPointsInMinutes;

    private int mEditedSleepGoalPointsInMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_goal);
        setUpViews();
        setupToolbar();
        initialService();
        loadInfoFromLocal();
        startLoadData();
        initailCards();
        UserEventManager.sharedInstance().logEvent("m_evlaria_goals");
    }

    private void startLoadData() {
        DialogUtils.alertProgress(this, R.string.loading_message);
        SettingGoalDataloader.sharedInstance().loadGlobalStatsData();
    }

    private void loadInfoFromLocal() {
        // Must run after initialService, which sets settingsService and mProfileService.
        currentSettings = settingsService.getLastSettings();
        originActivityGoal = AlgorithmUtil.convertRealPointToDisplayPoint(currentSettings.getActivityGoal());
        mEditedActivityGoal = originActivityGoal;
        originSleepGoalPointsInMinutes = currentSettings.getSleepGoal();
        mEditedSleepGoalPointsInMinutes = originSleepGoalPointsInMinutes;

        mProfile = mProfileService.getCurrentProfile();
        // The stored weights are in pounds: they are used as-is for the US unit system and
        // converted to kilograms otherwise.
        if (mProfile.getDisplayedWeightUnit() == Constants.UNIT_SYSTEM_US) {
            // Rounding HALF_UP to zero decimals makes, for example, a stored 150.5 show as 151;
            // metric values keep one decimal instead.
            mCurrentWeight = MathUtils.round(mProfile.getWeight(), 0, RoundingMode.HALF_UP);
            mOriginWeightGoal = MathUtils.round(currentSettings.getWeightGoal(), 0, RoundingMode.HALF_UP);
            mEditWeightGoal = mOriginWeightGoal;
        } else {
            mCurrentWeight = MathUtils.round(UnitConverter.convertPoundToKg(mProfile.getWeight()), 1, RoundingMode.HALF_UP);
            mOriginWeightGoal = MathUtils.round(UnitConverter.convertPoundToKg(currentSettings.getWeightGoal()), 1, RoundingMode.HALF_UP);
            mEditWeightGoal = mOriginWeightGoal;
        }
        // With no stored goal, the card starts at the current weight. mEditWeightGoal stays 0 here
        // and is replaced from the card on back.
        if (mOriginWeightGoal == 0) {
            mOriginWeightGoal = mCurrentWeight;
        }

        // First read of the cached stats; handleLoadingGlobalStats reads them again once fresh
        // data arrives.
        globalStats = GlobalStatsManager.readGlobalStatsFromPreferences();
    }

    private void initialService() {
        settingsService = SettingsService.getInstance();
        mProfileService = ProfileService.getInstance();
        // Paired with the unregister in onDestroy. It happens before startLoadData, so the finish
        // event can be received.
        PrometheusBus.main.register(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void initailCards(){
        MLog.d(TAG, "initailCards");
        activityCard.initialGoal(originActivityGoal);
        // Range values from global stats are converted from real to display points, like the goal
        // itself; the sleep values below are passed unconverted.
        activityCard.initialRangeBar(AlgorithmUtil.convertRealPointToDisplayPoint(globalStats.getRecommendedActivityGoal()), AlgorithmUtil.convertRealPointToDisplayPoint(globalStats.getAvgAchievedPoints()));
        activityCard.initialTitle(getSettingActivityColor(), getResources().getString(R.string.activity_goal));

        sleepCard.initialGoal(originSleepGoalPointsInMinutes);
        sleepCard.initialRangeBar(globalStats.getRecommendedSleepGoal(), globalStats.getAvgSleepDuration());
        sleepCard.initialTitle(getSettingSleepColor(), getResources().getString(R.string.sleep_goal));

        weightCard.init(mProfile.getDisplayedWeightUnit(), mCurrentWeight, mOriginWeightGoal);

    }

    private int getSettingSleepColor() {
        return getResources().getColor(R.color.setting_sleep_hour);
    }

    private int getSettingActivityColor() {
        return getResources().getColor(R.color.setting_activity_point);
    }

    private void setUpViews(){
        activityCard = (ActivityGoalSettingCard)findViewById(R.id.goalSettingCard_activity);
        sleepCard =  (SleepGoalSettingCard)findViewById(R.id.goalSettingCard_sleep);
        weightCard =  (WeightGoalSettingCard)findViewById(R.id.goalSettingCard_weight);
    }

    /**
     * Called on the main bus when the loader started in startLoadData finishes.
     */
    @Subscribe
    public void handleLoadingGlobalStats(GlobalStatsLoadFinishEvent evt){
        refreshCards();
        DialogUtils.dismissProgress(this);
    }

    private void refreshCards() {
        globalStats = GlobalStatsManager.readGlobalStatsFromPreferences();
        initailCards();
    }


    /**
     * super.onBackPressed is never called, so the screen closes only through finish(): either when
     * nothing changed or after the server confirms the update.
     */
    @Override
    public void onBackPressed() {
        if(isGoalValid()) {
            pushChangedDataToServer();
        }
    }

    /**
     * Copies the current card values into the edited fields, which isSettingChanged,
     * updateSettings and buildGoalChangeEvent then use. Any goal of exactly zero fails validation
     * and shows an alert.
     */
    private boolean isGoalValid() {
        mEditedActivityGoal = activityCard.getCurrentGoal();
        mEditedSleepGoalPointsInMinutes = sleepCard.getCurrentGoal();
        mEditWeightGoal  = weightCard.getCurrentWeightGoal();
        boolean isInputValid = true;
        if (mEditedActivityGoal == 0 || mEditedSleepGoalPointsInMinutes == 0 || mEditWeightGoal == 0) {
            isInputValid = false;
        }

        if (!isInputValid){
            DialogUtils.alert(getContext(), getString(R.string.error), getString(R.string.invalid_goal_number_2), getString(android.R.string.ok));
        }
        return isInputValid;
    }


    /**
     * An unchanged screen closes right away. A changed one is sent only when a network is
     * available; otherwise a network error is shown and the screen stays open.
     */
    private void pushChangedDataToServer() {
        boolean changed = isSettingChanged();
        if (changed) {
            boolean isNetworkConnected = PrometheusUtils.isNetworkAvailable();
            if (!isNetworkConnected) {
                showNetworkErrorDialog();
            } else {
                updateSettings();
            }
        }else {
            finish();
        }
    }

    private void showNetworkErrorDialog() {
        DialogUtils.alertNetworkError(this);

    }

    /**
     * Writes the edited goals into currentSettings and saves them locally before the request is
     * sent, then uploads the same values.
     */
    private void updateSettings() {
        currentSettings.setActivityGoal(AlgorithmUtil.convertDisplayPointToRealPoint(mEditedActivityGoal));
        currentSettings.setSleepGoal(mEditedSleepGoalPointsInMinutes);
        // Rewriting the goal from its rounded display value would change the stored goal slightly,
        // for example a stored 150.3 pounds shown as 150.
        if (mEditWeightGoal == mOriginWeightGoal) {
            // The weight goal was not edited, so the stored value is kept as it is.
        } else if (mProfile.getDisplayedWeightUnit() == Constants.UNIT_SYSTEM_METRIC) {
            currentSettings.setWeightGoal(UnitConverter.convertKgToPound(mEditWeightGoal));
        } else {
            // Any unit other than metric is written as-is, in pounds.
            currentSettings.setWeightGoal( mEditWeightGoal);
        }

        // Built after the settings are updated, so the map carries the new values, including the
        // weight goal whether edited or not.
        Map<String, Object> changedValue = getChangedSettingsMapValues();
        settingsService.saveOrUpdate(currentSettings);
        DialogUtils.alertProgress(this, R.string.loading_message);
        settingsService.putChangedValueToServer(updateSettingListener, changedValue);
    }

    /**
     * Both paths dismiss the progress dialog opened in updateSettings.
     */
    private RequestListener<SettingsRequest> updateSettingListener = new RequestListener<SettingsRequest>() {
        @Override
        public void onResponse(SettingsRequest response) {
            DialogUtils.dismissProgress((SettingGoalActivity) getContext());
            // A response with any code other than 1000 only dismisses the dialog, leaving the
            // screen open for another try.
            MetaMessage meta = response.metaMessage;

                // 1000: request succeeded
                if (meta.getCode() == 1000) {
                    ToastUtils.showToast(getContext(),
                            getResources().getString(R.string.update_goal_success));
                    // The event carries only the goals that changed, and finish runs after it is
                    // posted.
                    PrometheusBus.main.post(buildGoalChangeEvent());
                    finish();
                }

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.w(TAG, error.toString());
            DialogUtils.dismissProgress((SettingGoalActivity)getContext());
            ShineRequestError shineRequestError = (ShineRequestError) error;
            // Without a meta message there is no code to inspect, so a generic error is shown.
            if (shineRequestError == null || shineRequestError.metaMessage == null) {
                DialogUtils.alertUnexpectedError(getContext());
                return;
            }
            // 1101: the server rejected the goal value
            if (shineRequestError.metaMessage.getCode() == 1101) {
                DialogUtils.alert(getContext(), getString(R.string.error), getString(R.string.invalid_goal_number_2), getString(android.R.string.ok));
            } else {
                DialogUtils.alertUnexpectedError(getContext());
            }
        }
    };



    /**
     * Keys are the server's field names. Values are read from currentSettings, so the activity
     * goal is in real points and the weight goal in pounds.
     */
    private Map<String, Object> getChangedSettingsMapValues() {
        Map<String, Object> changedValue = new LinkedHashMap<String, Object>();
        changedValue.put("activity_goal", currentSettings.getActivityGoal());
        changedValue.put("sleep_goal", currentSettings.getSleepGoal());
        changedValue.put("weight_goal" , currentSettings.getWeightGoal());
        return changedValue;
    }

    /**
     * Compares edited values against loaded ones. The weight comparison is exact on doubles, so
     * any difference in the card's value counts as a change.
     */
    private boolean isSettingChanged() {
        return (mEditedActivityGoal != originActivityGoal) || (mEditedSleepGoalPointsInMinutes != originSleepGoalPointsInMinutes) || (mEditWeightGoal != mOriginWeightGoal);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        PrometheusBus.main.unregister(this);
        super.onDestroy();
    }

    /**
     * Only changed goals are flagged and set. The activity goal is converted to real points and a
     * non-US weight goal to pounds, matching what updateSettings stores.
     */
    private SettingGoalChangeEvent buildGoalChangeEvent() {
        SettingGoalChangeEvent evt = new SettingGoalChangeEvent();
        if (mEditedActivityGoal != originActivityGoal) {
            evt.setChangedActivityGoal(AlgorithmUtil.convertDisplayPointToRealPoint(mEditedActivityGoal));
            evt.setIsActivityGoalChange(true);
        }
        if (mEditWeightGoal != mOriginWeightGoal) {
            if (mProfile.getDisplayedWeightUnit() == Constants.UNIT_SYSTEM_US) {
                evt.setChangedWeightGoal(mEditWeightGoal);
            } else {
                evt.setChangedWeightGoal(UnitConverter.convertKgToPound(mEditWeightGoal));
            }
            evt.setIsWeightGoalChange(true);
        }
        if (mEditedSleepGoalPointsInMinutes != originSleepGoalPointsInMinutes) {
            evt.setIsSleepGoalChange(true);
            evt.setChangedSleepGoal(mEditedSleepGoalPointsInMinutes);
        }
        return evt;
    }
}
