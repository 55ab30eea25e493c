/*
 * Controller for the activity-tagging part of the device settings screen. It holds an origin and
 * an editing copy of both the enabled flag and the tagging type. Card callbacks change only the
 * editing copy; collectChanges writes the differences into DeviceSettings, and onSettingsUpdated
 * then makes the editing values the new origin. When swimming (type 3) is selected, it decides
 * whether to show the lap-counting settings entry, a learn-more prompt or nothing, based on
 * firmware licensing, license state and in-app billing availability. It can also start a license
 * restore, and it routes results from the lap-counting, info and billing screens through
 * onActivityResult.
 */
package com.obladex.prometheus.ui.device.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.device.DeviceSettings;
import com.obladex.prometheus.device.LapCountingSettings;
import com.obladex.prometheus.device.SettingsElement;
import com.obladex.prometheus.iab.IabManager;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.LapCountingManager;
import com.obladex.prometheus.ui.device.DeviceTabFragment;
import com.obladex.prometheus.ui.device.SettingsContext;
import com.obladex.prometheus.ui.device.card.ActivityTaggingCard;
import com.obladex.prometheus.ui.device.card.SettingsCard;
import com.obladex.prometheus.ui.device.lapcounting.LapCountingInfoActivity;
import com.obladex.prometheus.ui.device.lapcounting.LapCountingSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTaggingController extends SettingsController {
    private static final String TAG = ActivityTaggingController.class.getSimpleName();

    /**
     * Used both as the preferences group name and as the prefix of the per-user tutorial key.
     */
    private static final String SPEEDO_ACTIVITY_TAGGING_TUTORIAL_KEY = "speedo_tutorial_viewed";
    public static final String SPEEDO_LAP_COUNTING_OPENED_EVER_KEY = "speedo_lap_counting_opened_ever";

    /**
     * Request code for the lap-counting settings screen; the info screen is started with the
     * literal request code 3 instead.
     */
    private static final int REQUEST_POOL_LENGTH_EDIT = 1;

    private int mSettingsCardSummary;

    /**
     * Origin values are the ones last applied to the device, and editing values follow the UI;
     * collectChanges compares the two.
     */
    private boolean mOriginActivityTaggingEnabled = false;
    private boolean mEditingActivityTaggingEnabled = false;
    private int mOriginActivityTaggingType = 0;
    private int mEditingActivityTaggingType = 0;

    private ActivityTaggingCard mActivityTaggingCard;

    private ActivityTaggingCard.TaggingTypeItem mSwimmingTaggingItem;

    /**
     * Built once in the constructor; despite its name it does include the sleep item when sleep is
     * supported.
     */
    private List<ActivityTaggingCard.TaggingTypeItem> mTaggingTypeItemsWithoutSleep;

    private boolean mSupportSleep;
    private boolean mSupportSwimming;
    private boolean mSupportLapCounting;
    private LapCountingSettings mLapCountingSettings;

    /**
     * Filled on the first tutorial check and then reused for every later check.
     */
    private String mTmpUserId;

    private DeviceTabFragment mDeviceTabFragment;

    /**
     * mSupportSleep and mSupportSwimming must be assigned before the item list is generated,
     * because the generator reads them.
     */
    public ActivityTaggingController(Context context, SettingsContext settingsContext,
            int settingsCardSummary, boolean activityTaggingEnabled, int activityTaggingType,
            boolean supportSleep, boolean supportSwimming, DeviceTabFragment parentFragment) {
        super(context, settingsContext);
        mSettingsCardSummary = settingsCardSummary;

        mOriginActivityTaggingEnabled = activityTaggingEnabled;
        mEditingActivityTaggingEnabled = mOriginActivityTaggingEnabled;

        mOriginActivityTaggingType = activityTaggingType;
        mEditingActivityTaggingType = mOriginActivityTaggingType;

        mSupportSleep = supportSleep;
        mSupportSwimming = supportSwimming;

        mTaggingTypeItemsWithoutSleep = generateTaggingTypeItemsWithoutSleep();

        mDeviceTabFragment = parentFragment;
    }

    /**
     * Each item carries a small icon, a large icon, a label and the numeric type code sent to the
     * device; list order is display order. The swimming item (code 3) and the sleep item (code
     * 100) appear only when the device supports them.
     */
    private List<ActivityTaggingCard.TaggingTypeItem> generateTaggingTypeItemsWithoutSleep() {
        List<ActivityTaggingCard.TaggingTypeItem> taggingTypeItems = new ArrayList<ActivityTaggingCard.TaggingTypeItem>();

        taggingTypeItems.add(new ActivityTaggingCard.TaggingTypeItem(
                R.drawable.ic_device_tagging_running_small,
                R.drawable.ic_device_tagging_running, R.string.running,
                1));

        taggingTypeItems.add(new ActivityTaggingCard.TaggingTypeItem(
                R.drawable.ic_device_tagging_basketball_small,
                R.drawable.ic_device_tagging_basketball, R.string.basketball,
                6));

        taggingTypeItems.add(new ActivityTaggingCard.TaggingTypeItem(
                R.drawable.ic_device_tagging_cycling_small,
                R.drawable.ic_device_tagging_cycling, R.string.cycling,
                2));

        taggingTypeItems.add(new ActivityTaggingCard.TaggingTypeItem(
                R.drawable.ic_device_tagging_soccer_small,
                R.drawable.ic_device_tagging_soccer, R.string.soccer,
                7));

        if (mSupportSwimming) {
            mSwimmingTaggingItem = new ActivityTaggingCard.TaggingTypeItem(
                    R.drawable.ic_device_tagging_swimming_small,
                    R.drawable.ic_device_tagging_swimming, R.string.swimming,
                    3);
            taggingTypeItems.add(mSwimmingTaggingItem);
        }

        taggingTypeItems.add(new ActivityTaggingCard.TaggingTypeItem(
                R.drawable.ic_device_tagging_tennis_small,
                R.drawable.ic_device_tagging_tennis, R.string.tennis,
                5));

        if (mSupportSleep) {
            taggingTypeItems.add(new ActivityTaggingCard.TaggingTypeItem(
                    R.drawable.ic_device_tagging_sleep_small,
                    R.drawable.ic_device_tagging_sleep, R.string.sleep,
                    100));
        }

        return taggingTypeItems;
    }

    /**
     * Changes only the editing value; it neither updates the card nor refreshes the lap-counting
     * area.
     */
    public void setEditingActivityTaggingType(int activityTaggingType) {
        mEditingActivityTaggingType = activityTaggingType;
    }

    /**
     * The settings stored here are what every later showLapCounting call displays, until a
     * lap-counting settings result replaces them.
     */
    public void setLapCountingState(boolean supportLapCounting, LapCountingSettings lapCountingSettings) {
        mSupportLapCounting = supportLapCounting;
        mLapCountingSettings = lapCountingSettings;
    }

    @Override
    public void onSettingsUpdated() {
        // After the device accepts the settings, origin and editing are equal again, so
        // collectChanges reports nothing until the next edit.
        mOriginActivityTaggingEnabled = mEditingActivityTaggingEnabled;
        mOriginActivityTaggingType = mEditingActivityTaggingType;
    }

    @Override
    protected SettingsCard createSettingsCard() {
        mActivityTaggingCard = new ActivityTaggingCard(mContext);
        mActivityTaggingCard.inflateSettingsView();
        mActivityTaggingCard.setNormalSummary(mSettingsCardSummary);
        mActivityTaggingCard.setTaggingTypes(mTaggingTypeItemsWithoutSleep);
        // The card is initialized from the editing values, so edits not yet saved survive if the
        // card is rebuilt.
        mActivityTaggingCard.setActivityTaggingEnabled(mEditingActivityTaggingEnabled,
                mEditingActivityTaggingType);
        mActivityTaggingCard.setOnActivityTaggingStateChangedListener(new ActivityTaggingCard.OnActivityTaggingStateChangedListener() {

            @Override
            public void onActivityTaggingEnabledChanged(boolean activityTaggingEnabled) {
                mEditingActivityTaggingEnabled = activityTaggingEnabled;
                // Disabling tagging leaves mEditingActivityTaggingType as it was, so re-enabling
                // restores the last chosen type on the card.
                if (activityTaggingEnabled) {
                    mActivityTaggingCard.setActivityTaggingType(mEditingActivityTaggingType);
                }

            }

            @Override
            public void onActivityTaggingTypeChanged(int activityTaggingType) {
                // The lap-counting area is refreshed only on a real type change, since only a
                // switch to or from swimming alters it.
                if (mEditingActivityTaggingType != activityTaggingType) {
                    mEditingActivityTaggingType = activityTaggingType;
                    refreshLapCountingView();
                }
            }

        });
        mActivityTaggingCard.setOnLapCountingClickListener(new ActivityTaggingCard.OnLapCountingClickListener() {

            @Override
            public void onLapCountingClick() {
                Intent intent = new Intent(mContext, LapCountingSettingsActivity.class);

                startActivityForResult(intent, REQUEST_POOL_LENGTH_EDIT);
            }
        });
        mActivityTaggingCard.setOnLearnMoreButtonClickListener(new ActivityTaggingCard.OnLearnMoreButtonClickListener() {

            @Override
            public void onLearnMoreButtonClick() {
                Intent intent = LapCountingInfoActivity.getLapCountingInfoExpendedIntent(mContext);
                // Request code 3 routes the result to the purchase check in onActivityResult.
                startActivityForResult(intent, 3);
            }
        });

        return mActivityTaggingCard;
    }

    @Override
    protected void onSettingsCardCreated(SettingsCard settingsCard) {
        super.onSettingsCardCreated(settingsCard);

        // The view is refreshed from the locally known license state first; the restore may then
        // update the card through mRestoreLicenseCallBack.
        refreshLapCountingView();
        tryRestoreLicenseIfExist();
    }

    @Override
    public void onSyncingStateChanged(boolean isSyncing) {
        super.onSyncingStateChanged(isSyncing);
        // Refreshes only when syncing stops, not when it starts.
        if (!isSyncing) {
            refreshLapCountingView();
        }
    }

    /**
     * refresh lap counting view every time after:
     * 1. settings card created
     * 2. selected tagging type changed
     * 3. device syncing complete
     */
    private void refreshLapCountingView() {
        MLog.d(TAG, "refresh lap counting view...");
        // Example: with swimming selected on licensed firmware, no applied license, a license that
        // is not free, no pending license and billing available, learn-more is shown; if a license
        // is pending, the area is hidden instead. The last argument of showLapCounting is true for
        // licensed firmware and false for devices that only list the lap-counting element.
        if (mEditingActivityTaggingType == 3) {
            // only show lap counting when currently selected tagging type is swimming
            if (this.getDevice().getFirmwareVersion().supportLicensedLapCounting()) {
                // speedo shine2 or speedo shine2s
                MLog.d(TAG, "device firmware support lap counting(speedo shine2/shine2), sn: "
                        + this.getDevice().getSerialNumber());
                if (LapCountingManager.getInstance().isLicenseStateApplied(
                        this.getDevice().getSerialNumber())) {
                    MLog.d(TAG, "license applied, show lap counting settings entrance");
                    mActivityTaggingCard.showLapCounting(mLapCountingSettings,
                            mContext.getString(this.getDevice().getDeviceText()),
                            true);
                } else if (!this.getDevice().isLapCountingLicenseFree() &&
                        !LapCountingManager.getInstance().isLicenseStatePending(this.getDevice().getSerialNumber()) &&
                        IabManager.getInstance().isIabServiceAvailable(mContext)) {
                    MLog.d(TAG, "don't have license, license not free, not pending, support IAB, show learn more");
                    mActivityTaggingCard.showLearnMore(mContext.getString(this.getDevice().getDeviceText()));
                } else {
                    MLog.d(TAG, "don't have license, hide lap counting");
                    mActivityTaggingCard.hideLapCounting();
                }
            } else if (this.getDevice().supportSettingsElement(SettingsElement.LAP_COUNTING)) {
                // other device that only support lap counting
                MLog.d(TAG, "device only support lap counting, show settings entrance");
                mActivityTaggingCard.showLapCounting(mLapCountingSettings,
                        mContext.getString(this.getDevice().getDeviceText()),
                        false);
            } else {
                // other device that don't support lap counting
                MLog.d(TAG, "device don't support lap counting, hide lap counting");
                mActivityTaggingCard.hideLapCounting();
            }
        } else {
            // hide lap counting if current tagging type isn't swimming
            MLog.d(TAG, "current tagging is not swimming, hide lap counting");
            mActivityTaggingCard.hideLapCounting();
        }
    }

    /**
     * check if we should try to restore license
     * 1. speedo supporting licensed lap counting(shine2, shine2s)
     * 2. speedo shine2 doesn't have a license on device
     */
    private void tryRestoreLicenseIfExist() {
        MLog.d(TAG, "try to restore lap counting license...");
        // A restore starts only when no license is applied, the firmware supports licensed lap
        // counting and the license is not free for this device.
        boolean hasLicenseOnDevice = LapCountingManager.getInstance().isLicenseStateApplied(this.getDevice().getSerialNumber());
        if (!hasLicenseOnDevice && this.getDevice()
                .getFirmwareVersion()
                .supportLicensedLapCounting() &&
                !getDevice().isLapCountingLicenseFree()) {
            // if the above 2 condition are fulfilled, then restore license from server
            MLog.d(TAG, "don't have a license on device, start restoring...");
            // mContext is cast to Activity here, so this controller must be built with an Activity
            // context.
            IabManager.getInstance().tryRestoreLicenseIfExist((Activity) mContext,
                    getDevice().getSerialNumber(), true, mRestoreLicenseCallBack);
        } else {
            MLog.d(TAG, "no need to restore, reason: 1. already have license on it, 2. speedo shine2");
        }
    }

    /**
     * Outcomes of a restore: success shows the lap-counting entry as licensed, while a license
     * sync failure or a billing error hides it.
     */
    private IabManager.IabCallback mRestoreLicenseCallBack = new IabManager.IabCallback() {

        @Override
        public void onComplete() {
            super.onComplete();
            mActivityTaggingCard.showLapCounting(mLapCountingSettings,
                    mContext.getString(getDevice().getDeviceText()),
                    true);
        }

        @Override
        public void onLicenseSyncFailed() {
            super.onLicenseSyncFailed();
            mActivityTaggingCard.hideLapCounting();
        }

        @Override
        public void onNoLicenseFound() {
            super.onNoLicenseFound();
            MLog.d(TAG, "no license found on server, show learn more...");
            // The simple info window pops up only when billing is available and the info window
            // has not been shown before.
            if (IabManager.getInstance().isIabServiceAvailable(mContext)
                    && !LapCountingManager.getInstance().isLapCountingInfoWindowShowed()) {
                // if license not found on server, pop up lap counting info window(won't be showed more than once)
                MLog.d(TAG, "never show lap counting info window before, pop up window...");
                popUpLapCountingInfoWindow(false);
            }

        }

        @Override
        public void onIabErrorOccurred(String message) {
            super.onIabErrorOccurred(message);
            mActivityTaggingCard.hideLapCounting();
        }


    };

    /**
     * Both variants use request code 3, so their results go through the same purchase check.
     */
    private void popUpLapCountingInfoWindow(boolean expend) {
        Intent intent;
        if (expend) {
            intent = LapCountingInfoActivity.getLapCountingInfoExpendedIntent(mContext);
        } else {
            intent = LapCountingInfoActivity.getLapCountingInfoSimpleIntent(mContext);
        }
        startActivityForResult(intent, 3);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean collectChanges(DeviceSettings deviceSettings) {
        boolean changed = false;

        // check activity tagging
        changed = mEditingActivityTaggingEnabled ^ mOriginActivityTaggingEnabled;
        if (changed) {
            deviceSettings.isActivityTaggingEnabled = mEditingActivityTaggingEnabled;
        }

        // With origin 1 and editing 3, activityTaggingType is written as 3. Fields that did not
        // change are left untouched in deviceSettings.
        boolean typeChanged = mEditingActivityTaggingType != mOriginActivityTaggingType;
        if (typeChanged) {
            deviceSettings.activityTaggingType = mEditingActivityTaggingType;
        }

        changed = changed || typeChanged;

        return changed;
    }

    /**
     * Control the display of activity tagging tutorial.
     */
    public void showSpeedoActivityTagTutorial() {
        // The tutorial applies only when lap counting is supported and swimming is the edited
        // type. The viewed flag is saved as true right after showing, so each user sees the
        // tutorial at most once. The fragment is scrolled down by the screen height before the
        // tutorial is shown.
        if (mSupportLapCounting
                && mEditingActivityTaggingType == 3) {
            if (mTmpUserId == null) {
                mTmpUserId = User.getCurrentUserID();
            }
            String speedoTutorialViewedPrefKey = createSpeedoUserTutorialViewedKey(mTmpUserId);
            boolean isSpeedoTutorialViewed = SharedPreferencesUtils
                    .sharedInstance().getBoolean(
                            SPEEDO_ACTIVITY_TAGGING_TUTORIAL_KEY,
                            speedoTutorialViewedPrefKey, false);
            if (!isSpeedoTutorialViewed) {
                mDeviceTabFragment.scrollBy(0, Constants.sDeviceHeight);
                Activity activity = (Activity) mContext;
                mActivityTaggingCard.showLapCountingTutorial(activity);
                SharedPreferencesUtils.sharedInstance().saveBoolean(
                        SPEEDO_ACTIVITY_TAGGING_TUTORIAL_KEY,
                        speedoTutorialViewedPrefKey, true);
            }
        }
    }

    private static String createSpeedoUserTutorialViewedKey(String userID) {
        // For a user id of 42 this gives "speedo_tutorial_viewed_42", so each user gets a separate
        // flag.
        return SPEEDO_ACTIVITY_TAGGING_TUTORIAL_KEY + "_" + userID;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled for request codes 1 and 3; other results for those codes
        // fall through to the billing request-code check.
        if (requestCode == REQUEST_POOL_LENGTH_EDIT
                && resultCode == Activity.RESULT_OK) {
            mLapCountingSettings = (LapCountingSettings) data
                    .getParcelableExtra("prometheus.intent.extra.LAP_COUNTING_SETTINGS");
            mActivityTaggingCard
                    .showLapCounting(mLapCountingSettings,
                            mContext.getString(this.getDevice().getDeviceText()),
                            this.getDevice().getFirmwareVersion().supportLicensedLapCounting());

        } else if (requestCode == 3
                && resultCode == Activity.RESULT_OK) {
            // A missing extra counts as no purchase and hides the lap-counting area.
            boolean isPurchaseComplete = data.getBooleanExtra("isPurchaseComplete", false);
            if (isPurchaseComplete) {
                mActivityTaggingCard
                        .showLapCounting(mLapCountingSettings,
                                mContext.getString(this.getDevice().getDeviceText()),
                                true);
            } else {
                mActivityTaggingCard
                        .hideLapCounting();
            }
        } else if (IabManager.getInstance().isIabRequestCode(requestCode)) {
            // Any other request code that billing recognizes is passed on to IabManager.
            IabManager.getInstance().handleActivityResult(resultCode, data);
        }
    }

}
