/*
 * Shows the device tab: one stack of settings cards for the active device, or for standalone mode,
 * and a second stack of info cards for inactive devices. LoadDataTask reads pedometers, profile
 * and settings off the main thread, then renderUiAfterDataLoaded rebuilds every controller and
 * card from those values. Each SettingsController edits values gathered into mSettingsValue. When
 * the tab is hidden or a controller asks for it, UpdateDataTask sends changed pedometer, settings
 * and profile fields to the server and may start a quiet sync. Sync, OTA, device-state and skin
 * listeners are registered in onViewCreated and removed in onDestroyView.
 */
package com.obladex.prometheus.ui.device;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.VolleyError;
import com.elvishew.okskin.OkSkin;
import com.elvishew.okskin.Skin;
import com.elvishew.okskin.skinaware.SkinAware;
import com.elvishew.okskin.skinaware.viewaware.DrawableUtils;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.device.PedometerRequest;
import com.obladex.prometheus.api.request.fitness.SettingsRequest;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.app.PrometheusService;
import com.obladex.prometheus.common.enums.BookmarkState;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.userevent.EventListener;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.DeviceUtils;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.widget.Snackbar;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.DeviceIdentifyUtils;
import com.obladex.prometheus.device.DeviceSettings;
import com.obladex.prometheus.device.LapCountingSettings;
import com.obladex.prometheus.device.SettingsElement;
import com.obladex.prometheus.link.controller.LinkCommandSettingsController;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.PoolLengthMeasurement;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.Settings;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.DeviceNotificationManager;
import com.obladex.prometheus.service.LapCountingManager;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.SettingsService;
import com.obladex.prometheus.service.appnotifications.AppNotificationsManager;
import com.obladex.prometheus.service.googlefit.GoogleFitManager;
import com.obladex.prometheus.ui.ActivityEventConsumer;
import com.obladex.prometheus.ui.HomeStoryActivity;
import com.obladex.prometheus.ui.MainTabFragment;
import com.obladex.prometheus.ui.device.card.SettingsCard;
import com.obladex.prometheus.ui.device.controller.ActivityTaggingController;
import com.obladex.prometheus.ui.device.controller.AlertNotificationController;
import com.obladex.prometheus.ui.device.controller.DeviceActionController;
import com.obladex.prometheus.ui.device.controller.DeviceInfoController;
import com.obladex.prometheus.ui.device.controller.GForceController;
import com.obladex.prometheus.ui.device.controller.GeneralSettingsController;
import com.obladex.prometheus.ui.device.controller.SettingsController;
import com.obladex.prometheus.ui.device.controller.WearingPositionController;
import com.obladex.prometheus.ui.onboarding.SetupWizardActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceTabFragment extends MainTabFragment implements ActivityEventConsumer,
        DeviceManager.OnDeviceStateChangeListener, SettingsContext {
    private static final String TAG = DeviceTabFragment.class.getSimpleName();
    /**
     * When true, the move alert option is offered even if the device does not report MOVE support;
     * buildSettingsControllers ORs this flag into the check.
     */
    private static final boolean DEBUG_MOVE = false;
    private static final boolean DEBUG_ALARMS = false;
    private static final boolean DEBUG_APP_NOTIFICATIONS = false;

    /**
     * Argument key that create() writes and onViewCreated reads back from the fragment arguments.
     */
    public static final String KEY_IS_CONNECTION_NOTIFICATION = "CONNECTION_NOTIFICATION";

    private static final int REQUEST_DEVICE_SETUP = 1;
    /**
     * launchActivity packs three values into one request code: bit 15 marks it as coming from a
     * settings controller, bits 8 to 14 hold the controller id and bits 0 to 7 hold the
     * controller's own code. The id must stay within 1..127 and the code within 0..255, or the
     * fields overlap and onActivityResult decodes the wrong controller.
     */
    private static final int BASE_SETTINGS_CONTROLLER_REQUEST_CODE = 0x8000;                       // bit-15
    private static final int SETTINGS_CONTROLLER_ID_MASK           = 0x7f00;                       // bit-8~14
    private static final int SETTINGS_CONTROLLER_REQUEST_CODE_MASK = 0x00ff;                       // bit-0~7
    private static final int FAB_ANIMATE_IN_DELAY = 400;

    /**
     * A battery level strictly below this value shows the low battery snackbar, so level 9 shows
     * it and level 10 does not. The same number is formatted into the snackbar text.
     */
    private static final int LOW_BATTERY_LEVEL_THRESHOLD = 10;

    private DeviceManager mDeviceManager;
    private PedometerService mPedometerService;
    private ProfileService mProfileService;
    private SettingsService mSettingsService;

    private ScrollView mScrollCards;
    private ViewGroup mActiveDeviceCardsContainer;
    private LinearLayout mInactiveDeviceCardsContainer;
    private DeviceInfoController mActiveDeviceInfoController;
    /**
     * Controllers for the active device or standalone mode, in the order their cards are added to
     * the active container. onResume, visibility, sync state, activity results and settings
     * updates are forwarded to every entry.
     */
    private List<SettingsController> mSettingsControllers = new ArrayList<>();
    /**
     * Info controllers for inactive devices, plus a standalone card when a device is active; these
     * only receive sync state changes.
     */
    private List<SettingsController> mInactiveDeviceInfoControllers = new ArrayList<>();

    private Activity mContext;
    private Device mCurrentDevice;
    private List<Device> mInactiveDevices;
    private Profile mProfile;
    private Settings mSettings;
    private LinearLayout mNoDeviceLayout;
    private Snackbar mLowBatterySnackbar;

    /**
     * Becomes true after the first LoadDataTask finishes while attached; the one-time quiet sync
     * check runs only while it is still false.
     */
    private boolean mDataLoaded;

    private MenuItem mAddMenuItem;

    /**
     * Holds the origin and editing copies of the settings shown on the cards. It is null when no
     * active device or standalone profile exists, and buildViews replaces it on each rebuild.
     */
    private SettingsValue mSettingsValue;


    /**
     * Builds the fragment with the flag that onViewCreated reads; the arguments bundle must be
     * present, since onViewCreated calls getArguments() without a null check.
     */
    public static DeviceTabFragment create(boolean isConnectionNotification) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_CONNECTION_NOTIFICATION, isConnectionNotification);
        DeviceTabFragment fragment = new DeviceTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceManager = DeviceManager.getInstance();
        mPedometerService = PedometerService.getInstance();
        mProfileService = ProfileService.getInstance();
        mSettingsService = SettingsService.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is cached here because the load tasks, dialogs and receiver registration
        // all use mContext rather than getActivity().
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views must be found before the listeners below are registered, because their callbacks
        // can touch the card containers and controllers.
        findViews(view);

        PrometheusBus.main.register(this);
        mDeviceManager.addOnDeviceStateChangeListener(this);
        CommunicateManager.getInstance().addSyncFlowListener(mSyncFlowListener);

        boolean isConnectionNotification = getArguments().getBoolean(KEY_IS_CONNECTION_NOTIFICATION);
        if (isConnectionNotification) {
            Device device = DeviceManager.getInstance().getCurrentDevice();
            if (device != null && device.isValid()) {
            }
        }

        OkSkin.addSkinAware(getActivity(), mSkinAware);
    }

    /**
     * Recolors the add-device menu icon on a skin change, but only while the fragment is still
     * attached, because updateActionIconColor reads colors through getActivity().
     */
    private SkinAware mSkinAware = new SkinAware() {
        @Override
        public void onSkinChanged(Skin skin) {
            MLog.i(TAG, "onSkinChanged");
            if (getActivity() == null) {
                MLog.i(TAG, "Fragment not attached");
            } else {
                updateActionIconColor();
            }
        }
    };

    private void findViews(View view) {
        mScrollCards = (ScrollView) view.findViewById(R.id.scroll_cards);
        mActiveDeviceCardsContainer = (ViewGroup) view.findViewById(R.id.cards_container);
        mInactiveDeviceCardsContainer = (LinearLayout) view.findViewById(R.id.inactive_device_container);
        mNoDeviceLayout = (LinearLayout) view.findViewById(R.id.no_device_layout);
    }

    /**
     * The result comes back to onActivityResult under REQUEST_DEVICE_SETUP, which has bit 15
     * clear, so it is not taken for a controller request.
     */
    private void openAddDeviceScreen() {
        Intent intent = SetupWizardActivity.createAddDeviceIntent(mContext, false);
        startActivityForResult(intent, REQUEST_DEVICE_SETUP);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If data from an earlier load is kept and a current device exists, the cards are rebuilt
        // at once; otherwise a fresh load runs, and its onPostExecute renders the UI.
        if (mDataLoaded && mCurrentDevice != null) {
            renderUiAfterDataLoaded();
        } else {
            MLog.d(TAG, "onActivityCreated, start load data");
            new LoadDataTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Rebuilds the cards, then starts the minute ticker whenever an active card exists, which is
     * needed because onTimeTick refreshes the last sync time on the active info controller.
     */
    private void renderUiAfterDataLoaded() {
        buildViews();

        boolean hasStandalone = hasStandalone();
        if (mCurrentDevice != null || hasStandalone) {
            registerTimeTickerReceiver();
        }
        // Start google fit recording
        if (mCurrentDevice == null && hasStandalone) {
            GoogleFitManager.getInstance(getActivity()).startRecording();
        }
    }

    /**
     * Every controller list, container and the settings snapshot are cleared first so that a
     * rebuild never leaves cards or controllers from the previous device. With no device and no
     * standalone profile, the active container is hidden and mSettingsValue stays null.
     */
    private void buildViews() {
        mSettingsValue = null;
        mSettingsControllers.clear();
        mActiveDeviceInfoController = null;
        mActiveDeviceCardsContainer.removeAllViews();
        mInactiveDeviceInfoControllers.clear();
        mInactiveDeviceCardsContainer.removeAllViews();

        if (mCurrentDevice == null && !hasStandalone()) {
            setHasActiveDevice(false);
        } else {
            mNoDeviceLayout.setVisibility(View.GONE);
            setHasActiveDevice(true);
            mSettingsValue = new SettingsValue();
            // The new SettingsValue's origin object is passed in so that each controller builder
            // can record the starting values it shows; later edits are compared against these.
            buildSettingsControllers(mSettingsValue.originSettings);

            buildSettingsCards();

            // A rebuild during an ongoing sync would otherwise show idle cards, so the OTA or
            // syncing state is applied again to the new controllers.
            if (!isCurrentlyStandaloneMode() && CommunicateManager.getInstance().isSyncing(mCurrentDevice)) {
                if (CommunicateManager.getInstance().isOtaing(mCurrentDevice)) {
                    MLog.i(TAG, "Currently OTA-ing, so update the OTA state of device info card.");
                    mActiveDeviceInfoController.setOtaState(true);
                } else {
                    MLog.i(TAG, "Currently syncing, so let's notify the syncing state.");
                    onSyncingStateChanged(true);
                }
            }
        }

        buildInactiveDeviceCards();
    }

    /**
     * In standalone mode only an info card and an action card are built. In device mode each
     * optional card is added only when the device reports support for its settings element, and
     * the origin values it shows are copied into originSettings. The info card always comes first
     * and the action card always last, and the final loop numbers the controllers from 1 in list
     * order for request-code routing.
     */
    private void buildSettingsControllers(DeviceSettings originSettings) {
        final boolean isCurrentlyStandaloneMode = isCurrentlyStandaloneMode();
        if (isCurrentlyStandaloneMode) {
            mActiveDeviceInfoController = new DeviceInfoController(mContext, this, mDeviceActor, true);
            mSettingsControllers.add(mActiveDeviceInfoController);
            DeviceActionController deviceActionController = new DeviceActionController(mContext, this);
            mSettingsControllers.add(deviceActionController);
        } else {
            mActiveDeviceInfoController = new DeviceInfoController(mContext, this, mDeviceActor, mCurrentDevice);
            mActiveDeviceInfoController.setSupportBattery(mCurrentDevice.supportSettingsElement(SettingsElement.BATTERY));
            mActiveDeviceInfoController.setOnNameEditModeChangeListener(mOnNameEditModeChangedListener);
            mSettingsControllers.add(mActiveDeviceInfoController);

            if (mCurrentDevice.supportSettingsElement(SettingsElement.WEARING_POSITION)) {
                // The wearing position is kept on the profile, not on the device, and
                // updateProfile later writes the edited value back there.
                String originWearingPosition = mProfileService.getCurrentProfile().getWearingPosition();
                originSettings.wearingPosition = originWearingPosition;
                WearingPositionController wearingPositionController = new WearingPositionController(
                        mContext, this, originWearingPosition);
                mSettingsControllers.add(wearingPositionController);
            }

            if (DeviceUtils.supportActivityTagging(mCurrentDevice)) {
                // Tagging on or off comes from the device's bookmark state, while the tagging type
                // comes from the last loaded Settings, so mSettings must be non-null here.
                boolean originActivityTaggingEnabled = BookmarkState.isBookmarkOn(mCurrentDevice.getBookmarkState());
                int originActivityTaggingType = mSettings.getDefaultTripleTap();
                originSettings.isActivityTaggingEnabled = originActivityTaggingEnabled;
                originSettings.activityTaggingType = originActivityTaggingType;
                ActivityTaggingController activityTaggingController = new ActivityTaggingController(
                        mContext, this,
                        mCurrentDevice.getSettingsCardCustomSummary(SettingsElement.ACTIVITY_TAGGING),
                        originActivityTaggingEnabled,
                        originActivityTaggingType,
                        mCurrentDevice.supportSettingsElement(SettingsElement.SLEEP_TAGGING),
                        mCurrentDevice.supportSettingsElement(SettingsElement.SWIMMING)
                                || mCurrentDevice.getFirmwareVersion().supportLicensedLapCounting(),
                        this);

                // The lap counting section is enabled either by native LAP_COUNTING support or by
                // a firmware that supports licensed lap counting. The countdown values come from
                // the device and the pool length and state come from Settings.
                if (mCurrentDevice.supportSettingsElement(SettingsElement.LAP_COUNTING)
                        || mCurrentDevice.getFirmwareVersion().supportLicensedLapCounting()) {
                    LapCountingSettings lapCountingSettings = new LapCountingSettings(mSettings.getLapCountingState(),
                            new PoolLengthMeasurement(mSettings.getPoolLength(), mSettings.getPoolLengthUnit()),
                            new LapCountingSettings.CountdownTimerSettings(mCurrentDevice.isEnableCountDown(),
                                    mCurrentDevice.getCountDownSecs()));
                    activityTaggingController.setLapCountingState(true, lapCountingSettings);
                }
                mSettingsControllers.add(activityTaggingController);
            }

            boolean supportMove = mCurrentDevice.supportSettingsElement(SettingsElement.MOVE) || DEBUG_MOVE;
            boolean supportAlarm = mCurrentDevice.supportSettingsElement(SettingsElement.ALARM) || DEBUG_ALARMS;
            // App notifications take priority: when they are supported, the plain NOTIFICATION
            // option is turned off so the card never offers both.
            boolean supportAppNotifications = AppNotificationsManager.isAppNotificationsSupported(mCurrentDevice) || DEBUG_APP_NOTIFICATIONS;
            boolean supportNotifications = mCurrentDevice.supportSettingsElement(SettingsElement.NOTIFICATION)
                    && !supportAppNotifications;
            if (supportMove || supportAlarm || supportNotifications || supportAppNotifications) {
                originSettings.isCallNotificationsEnabled = mCurrentDevice.getCallNotificationsEnabled();
                AlertNotificationController alertNotificationController = new AlertNotificationController(
                        mContext, this, supportMove, supportAlarm, supportNotifications,
                        supportAppNotifications);
                mSettingsControllers.add(alertNotificationController);
            }

            if (mCurrentDevice.supportSettingsElement(SettingsElement.G_FORCE)) {
                GForceController gForceController = new GForceController(mContext, this);
                mSettingsControllers.add(gForceController);
            }

            // The button card also requires KitKat or newer, in addition to the BUTTON element.
            if (mCurrentDevice.supportSettingsElement(SettingsElement.BUTTON)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                LinkCommandSettingsController linkCommandSettingsController
                        = new LinkCommandSettingsController(mContext, this);
                mSettingsControllers.add(linkCommandSettingsController);
            }

            boolean supportClock = mCurrentDevice.supportSettingsElement(SettingsElement.CLOCK);
            boolean supportSerialNumber = mCurrentDevice.supportSettingsElement(SettingsElement.SERIAL_NUMBER);
            if (supportClock || supportSerialNumber) {
                GeneralSettingsController generalSettingsController = new GeneralSettingsController(
                        mContext, this);
                if (supportClock) {
                    int originClockState = mCurrentDevice.getClockState();
                    originSettings.clockState = originClockState;
                    generalSettingsController.setIsClockSupported(true);
                    generalSettingsController.setOriginClockState(originClockState);
                }
                if (supportSerialNumber) {
                    generalSettingsController.setIsSerialNumberSupported(true);
                    // The serial number is formatted into a localized string resource before it is
                    // handed to the controller.
                    generalSettingsController.setSerialNumber(String.format(
                            mContext.getResources().getString(R.string.serial_number),
                            mCurrentDevice.getSerialNumber()));
                }
                mSettingsControllers.add(generalSettingsController);
            }

            DeviceActionController deviceActionController = new DeviceActionController(mContext, this);
            if (mCurrentDevice.supportSettingsElement(SettingsElement.SHOW_DEVICE)) {
                deviceActionController.setIsShowDeviceSupported(true);
                deviceActionController.setShowDeviceDescription(getString(mCurrentDevice.getShowDeviceDescription()));
            }
            mSettingsControllers.add(deviceActionController);

            // Ids start at 1 and follow list order; for example the info card gets 1, and with
            // only a wearing position card after it the action card gets 3.
            int controllerId = 1;
            for (SettingsController settingsController : mSettingsControllers) {
                settingsController.setUniqueControllerId(controllerId++);
            }
        }
    }

    private void buildSettingsCards() {
        for (SettingsController settingsController : mSettingsControllers) {
            final SettingsCard settingsCard = settingsController.getSettingsCard();
            mActiveDeviceCardsContainer.addView(settingsCard);
        }
    }

    /**
     * The empty-state layout is shown only when there is no active device, no inactive device and
     * no standalone profile. Otherwise one info card is added per inactive device, each with the
     * same top margin, and a standalone card is also added when a real device is active so the
     * user can switch to standalone.
     */
    private void buildInactiveDeviceCards() {
        if (mCurrentDevice == null && mInactiveDevices.isEmpty() && !hasStandalone()) {
            mNoDeviceLayout.setVisibility(View.VISIBLE);
            mInactiveDeviceCardsContainer.setVisibility(View.GONE);
        } else {
            mNoDeviceLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, getResources().getDimensionPixelSize(R.dimen.device_card_margin_9), 0, 0);

            for (int i = 0; i < mInactiveDevices.size(); i++) {
                Device device = mInactiveDevices.get(i);
                DeviceInfoController deviceInfoController = new DeviceInfoController(mContext, this,
                        mDeviceActor, device);
                mInactiveDeviceInfoControllers.add(deviceInfoController);
                mInactiveDeviceCardsContainer.addView(deviceInfoController.getSettingsCard(), lp);
            }

            if (mCurrentDevice != null && hasStandalone()) {
                DeviceInfoController deviceInfoController = new DeviceInfoController(mContext,
                        this, mDeviceActor, false);
                mInactiveDeviceInfoControllers.add(deviceInfoController);
                mInactiveDeviceCardsContainer.addView(deviceInfoController.getSettingsCard(), lp);
            }

            mInactiveDeviceCardsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the device's current bookmark state with only its on or off part replaced, as
     * computed by BookmarkState.turnBookmarkOnOff.
     */
    private int turnOnBookmark(boolean isTurnOn) {
        int currentBookmarkState = mCurrentDevice.getBookmarkState();
        return BookmarkState.turnBookmarkOnOff(currentBookmarkState, isTurnOn);
    }

    @Override
    public void onResume() {
        super.onResume();
        for (SettingsController settingsController : mSettingsControllers) {
            settingsController.onResume();
        }
    }


    /**
     * Becoming visible notifies every controller; becoming hidden is the point where pending edits
     * are saved.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            for (SettingsController settingsController : mSettingsControllers) {
                settingsController.onUserVisibleHint();
            }
        } else {
            onFragmentInvisible();
        }
    }

    @Override
    protected void onToolBarTabLayoutNeedSwitch() {
        super.onToolBarTabLayoutNeedSwitch();
        getToolBar().showDevice();
    }

    /**
     * Closes the snackbar and any open name edit, then checks for changed settings. Without a
     * network the edits are committed as origin and the cards are rebuilt from the stored device,
     * profile and settings, which were not changed on this path, so the cards show the stored
     * values again, and an error dialog is shown. With a network the changes are uploaded by
     * UpdateDataTask.
     */
    private void onFragmentInvisible() {
        if (mLowBatterySnackbar != null) {
            mLowBatterySnackbar.dismiss();
        }
        if (mActiveDeviceInfoController != null && mActiveDeviceInfoController.isEditingName()) {
            mActiveDeviceInfoController.exitEditNameMode();
        }
        boolean hasChanges = mSettingsValue != null && mSettingsValue.collectChanges(mSettingsControllers);
        if (hasChanges) {
            if (!PrometheusUtils.isNetworkAvailable()) {
                onSettingsUpdated();
                buildViews();
                showNetworkErrorDialog();
            } else {
                new UpdateDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Returns true only when the back press was used to leave name editing, so the host leaves it
     * alone; in every other case it returns false.
     */
    @Override
    public boolean onBack() {
        boolean handled = false;
        if (mActiveDeviceInfoController != null && mActiveDeviceInfoController.isEditingName()) {
            mActiveDeviceInfoController.exitEditNameMode();
            handled = true;
        }
        return handled;
    }

    /**
     * Forwards the raw request code to every controller, unlike onActivityResult, which decodes
     * and routes codes to a single controller.
     */
    @Override
    public void onParentActivityResult(int requestCode, int resultCode, Intent data) {
        for (SettingsController settingsController : mSettingsControllers) {
            settingsController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void launchActivity(SettingsController settingsController, Intent intent, int requestCode) {
        // For example, controller id 3 with request code 5 gives 0x8000 | 0x0300 | 0x05 = 0x8305.
        int mixedRequestCode = BASE_SETTINGS_CONTROLLER_REQUEST_CODE
                | (settingsController.getUniqueControllerId() << 8) | requestCode;
        startActivityForResult(intent, mixedRequestCode);
    }

    /**
     * Collects edits from all controllers, not only the caller, then uploads them all in one
     * UpdateDataTask.
     */
    @Override
    public void requestUpdateSettings(SettingsController settingsController) {
        mSettingsValue.collectChanges(mSettingsControllers);
        new UpdateDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public Device getDevice() {
        return mCurrentDevice;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Decoding reverses launchActivity: for 0x8305 the id is (0x8305 & 0x7f00) >> 8 = 3 and
        // the code is 0x8305 & 0xff = 5. Only the first controller with id 3 receives the result.
        if ((requestCode & BASE_SETTINGS_CONTROLLER_REQUEST_CODE) == BASE_SETTINGS_CONTROLLER_REQUEST_CODE) {
            // request from settings controllers
            int controllerId = (requestCode & SETTINGS_CONTROLLER_ID_MASK) >> 8;
            int realRequestCode = requestCode & SETTINGS_CONTROLLER_REQUEST_CODE_MASK;
            for (SettingsController settingsController : mSettingsControllers) {
                if (settingsController.getUniqueControllerId() == controllerId) {
                    settingsController.onActivityResult(realRequestCode, resultCode, data);
                    break;
                }
            }
        } else {
            switch (requestCode) {
                case REQUEST_DEVICE_SETUP:
                    if (resultCode == Activity.RESULT_OK) {
                        // A device added through the setup wizard is picked up by reloading all
                        // devices.
                        new LoadDataTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each handled state closes the progress dialog. State 1 reloads and then runs a manual sync,
     * state 0 only reloads, and state 3 only closes the dialog.
     */
    @Override
    public void onDeviceStateChange(int newState) {
        switch (newState) {
            case 0: {
                DialogUtils.dismissProgress(mContext);
                new LoadDataTask(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            }
            case 1: {
                DialogUtils.dismissProgress(mContext);
                new LoadDataTask(true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            }
            case 3:
                DialogUtils.dismissProgress(mContext);
                break;
            default:
                break;
        }
    }

    private DeviceInfoController.OnNameEditModeChangedListener mOnNameEditModeChangedListener = new DeviceInfoController.OnNameEditModeChangedListener() {
        @Override
        public void onNameEditModeChanged(boolean isEditingName) {
            // Leaving edit mode hides the keyboard and then saves the alias; entering edit mode
            // does nothing here.
            if (!isEditingName) {
                // Hide the soft keyboard once name editing ends
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                saveAliasAndUploadToServer();
            }
        }
    };

    /**
     * When a sync ends, the stored pedometer is copied back onto the current device before its
     * info card refreshes, so the last sync time and battery come from the synced data. Every
     * active and inactive controller then gets the new state, and adding a device is disabled
     * while syncing.
     */
    private void onSyncingStateChanged(final boolean isSyncing) {
        if (!isSyncing) {
            final Pedometer pedometer = mPedometerService.getCurrentDevice(false);
            if (pedometer != null && mCurrentDevice != null) {
                mCurrentDevice.setPedometer(pedometer);
                if (mActiveDeviceInfoController != null) {
                    mActiveDeviceInfoController.refreshLastSyncTime();
                    mActiveDeviceInfoController.refreshBattery();
                }
            }
        }

        for (SettingsController settingsController : mSettingsControllers) {
            settingsController.onSyncingStateChanged(isSyncing);
        }

        for (SettingsController settingsController : mInactiveDeviceInfoControllers) {
            settingsController.onSyncingStateChanged(isSyncing);
        }

        if (mAddMenuItem != null) {
            mAddMenuItem.setEnabled(!isSyncing);
        }
    }

    /**
     * Callbacks from the info cards that start a sync or switch devices. requestSync needs
     * mSettingsValue, so it is only valid while active cards exist.
     */
    private DeviceInfoController.DeviceActor mDeviceActor = new DeviceInfoController.DeviceActor() {
        @Override
        public void requestSync() {
            // Pending card edits are stored on the device locally before the sync starts, so that
            // the sync sends them.
            mSettingsValue.collectChanges(mSettingsControllers);
            if (isPedometerChanged()) {
                saveEditingPedometer();
            }
            // Push a changed activity tagging type before syncing when the device counts laps
            if (mSettingsValue.isActivityTaggingTypeChanged() && mCurrentDevice != null
                    && (mCurrentDevice.supportSettingsElement(SettingsElement.LAP_COUNTING)
                    || (mCurrentDevice.getFirmwareVersion().supportLicensedLapCounting()
                    && LapCountingManager.getInstance().isLicenseStateApplied(
                    mCurrentDevice.getSerialNumber())))) {
                // updateSettings runs here on the calling thread, not in UpdateDataTask, so the
                // new tagging type is saved before the sync starts. This happens only when the
                // device counts laps natively or has its lap counting license applied.
                updateSettings();
            }
            CommunicateManager.getInstance().startManualSync();
            UserEventManager.sharedInstance().logEvent("m_evlaria_event_sync_try",
                    "origin", "devices_sync");
        }

        @Override
        public void requestSwitch(Device switchTo) {
            CommunicateManager.getInstance().activateDevice(switchTo);
        }

        @Override
        public void requestSwitchToStandalone() {
            // Activating a null device is how standalone mode is chosen.
            CommunicateManager.getInstance().activateDevice(null);
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is cleared and rebuilt on every call, so the add item exists only while the
        // activity reports page index 2; otherwise mAddMenuItem keeps the item from the previous
        // build.
        menu.clear();

        // A new snackbar is created on each menu build while the battery is low; tapping it closes
        // it, and onFragmentInvisible also closes it.
        if (shouldDisplayBatteryLowSnackBar()) {
            mLowBatterySnackbar = Snackbar.with(mContext);
            mLowBatterySnackbar.eventListener(new EventListener() {
                @Override
                public void onShow(int i) {

                }

                @Override
                public void onDismiss(int i) {

                }
            });
            mLowBatterySnackbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLowBatterySnackbar.dismiss();
                }
            });
            mLowBatterySnackbar.text(String.format(getString(R.string.replace_battery),
                    LOW_BATTERY_LEVEL_THRESHOLD)).show(mContext);
        }
        Activity activity = getActivity();
        if (activity != null && ((HomeStoryActivity)activity).getCurrentPageIndex() == 2) {
            inflater.inflate(R.menu.device_add, menu);

            // Add device menu item
            mAddMenuItem = menu.findItem(R.id.action_device_add);
            updateActionIconColor();
        } else {
            MLog.d(TAG, "not user visible");
        }
    }

    /**
     * Tints the add icon with the skin's menu icon color or the fallback resource color; does
     * nothing before the menu item has been found.
     */
    private void updateActionIconColor() {
        if (mAddMenuItem != null) {
            final int color = OkSkin.getColorOrFallback(getActivity(), R.color.menuIcon);
            Drawable tintDrawable = DrawableUtils.getTintDrawable(mAddMenuItem.getIcon(), color);
            mAddMenuItem.setIcon(tintDrawable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_device_add) {
            openAddDeviceScreen();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * False with no current device or when battery is not a supported element, so standalone mode
     * never shows the warning.
     */
    private boolean shouldDisplayBatteryLowSnackBar() {
        return mCurrentDevice != null
                && mCurrentDevice.supportSettingsElement(SettingsElement.BATTERY)
                && mCurrentDevice.getBatteryLevel() < LOW_BATTERY_LEVEL_THRESHOLD;
    }

    private void setHasActiveDevice(boolean deviceActive) {
        if (deviceActive) {
            mActiveDeviceCardsContainer.setVisibility(View.VISIBLE);
        } else {
            mActiveDeviceCardsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Relays sync and OTA events from CommunicateManager. The serial number argument is not
     * checked, so events for any device affect the active cards.
     */
    private CommunicateManager.SyncFlowListener mSyncFlowListener = new CommunicateManager.SyncFlowListener() {
        @Override
        public void onSyncStart(String serialNumber) {
            MLog.i(TAG, "onSyncStart");
            onSyncingStateChanged(true);
        }

        @Override
        public void onOtaStart(String serialNumber) {
            MLog.i(TAG, "onOtaStart");
            if (mActiveDeviceInfoController != null) {
                mActiveDeviceInfoController.setOtaState(true);
            }
        }

        @Override
        public void onOtaEnd(String serialNumber) {
            MLog.i(TAG, "onOtaEnd");
            if (mActiveDeviceInfoController != null) {
                mActiveDeviceInfoController.setOtaState(false);
            }
        }

        @Override
        public void onSyncEnd(String serialNumber, int failureCode) {
            MLog.i(TAG, "onSyncEnd " + failureCode);
            onSyncingStateChanged(false);
        }
    };

    /**
     * Removes the skin, bus, sync-flow and device-state listeners registered in onViewCreated, and
     * stops the ticker started when the UI was rendered, so no callback reaches the released
     * views.
     */
    @Override
    public void onDestroyView() {
        OkSkin.removeSkinAware(getActivity(), mSkinAware);
        super.onDestroyView();
        unregisterTimeTickerReceiver();
        PrometheusBus.main.unregister(this);
        CommunicateManager.getInstance().removeSyncFlowListener(mSyncFlowListener);
        mDeviceManager.removeDeviceStateChangeListener(this);
    }

    /**
     * Applies the edited clock, tagging and call alert values to the current device and stores its
     * pedometer locally. Callers check isPedometerChanged first, and mCurrentDevice must be
     * non-null.
     */
    private void saveEditingPedometer() {
        if (mSettingsValue.isClockStateChanged()) {
            mCurrentDevice.setClockState(mSettingsValue.editingSettings.clockState);
        }
        if (mSettingsValue.isActivityTaggingEnabledChanged()) {
            int editingBookmarkState = turnOnBookmark(mSettingsValue.editingSettings.isActivityTaggingEnabled);
            mCurrentDevice.setBookmarkState(editingBookmarkState);
        }
        if (mSettingsValue.isCallNotificationsEnabledChanged()) {
            mCurrentDevice.setCallNotificationsEnabled(mSettingsValue.editingSettings.isCallNotificationsEnabled);
        }
        mPedometerService.saveOrUpdateDevice(mCurrentDevice.getPedometer());
    }

    /**
     * The map always carries serverId and updatedAt, plus only the fields that changed. Changed
     * values are taken from the editing settings, so they are sent before the device holds them.
     */
    private boolean updatePedometer() {
        // Only the clock state, the bookmark state and the call alert count as pedometer changes;
        // the upload listener only logs, so a failed upload is not retried here.
        boolean changed = isPedometerChanged();
        if (changed) {
            Map<String, Object> changedValues = new LinkedHashMap<>();
            changedValues.put("serverId", mCurrentDevice.getServerId());
            if (mSettingsValue.isClockStateChanged()) {
                changedValues.put("clockState", mSettingsValue.editingSettings.clockState);
            }
            if (mSettingsValue.isActivityTaggingEnabledChanged()) {
                changedValues.put("bookmarkState", turnOnBookmark(mSettingsValue.editingSettings.isActivityTaggingEnabled));
            }
            if (mSettingsValue.isCallNotificationsEnabledChanged()) {
                changedValues.put("callAlert", mSettingsValue.editingSettings.isCallNotificationsEnabled);
            }
            changedValues.put("updatedAt", mCurrentDevice.getUpdatedAt());
            mPedometerService.updateDeviceToServer(mUpdatePedometerListener, changedValues);
        }
        return changed;
    }

    private RequestListener<PedometerRequest> mUpdatePedometerListener = new RequestListener<PedometerRequest>() {
        @Override
        public void onResponse(PedometerRequest result) {
            MLog.d(TAG, "Update pedometer success");
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "Update pedometer error");
        }
    };

    private boolean isPedometerChanged() {
        return mSettingsValue.isClockStateChanged()
                || mSettingsValue.isActivityTaggingEnabledChanged()
                || mSettingsValue.isCallNotificationsEnabledChanged();
    }

    /**
     * The edited wearing position is upper-cased with the default locale and saved on the local
     * profile before the upload. The server reply then supplies the new updatedAt.
     */
    private boolean updateProfile() {
        boolean changed = isProfileChanged();
        if (changed) {
            Map<String, Object> changedValues = new LinkedHashMap<>();
            // Requires editingSettings.wearingPosition to be non-null whenever it counts as
            // changed.
            final String editingWearingPosition = mSettingsValue.editingSettings.wearingPosition.toUpperCase(Locale.getDefault());
            changedValues.put("wearingPosition", editingWearingPosition);
            changedValues.put("updatedAt", mProfile.getUpdatedAt());
            mProfile.setWearingPosition(editingWearingPosition);
            mProfileService.saveOrUpdate(mProfile);
            mProfileService.putChangedValueToServer(mUpdateProfileListener, changedValues);
        }
        return changed;
    }

    private boolean isProfileChanged() {
        return mSettingsValue.isWearingPositionChanged();
    }

    private RequestListener<ProfileRequest> mUpdateProfileListener = new RequestListener<ProfileRequest>() {
        @Override
        public void onResponse(ProfileRequest result) {
            mProfile.setUpdatedAt(result.profile.getUpdatedAt());
            mProfileService.saveOrUpdate(mProfile);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "Upload profile error");
        }
    };

    /**
     * Works on a copy of mSettings, applies only the changed fields, stamps it with the current
     * time in seconds and stores it locally. The same changed fields and timestamp go to the
     * server in one map, and the pool length value and unit are always sent together.
     */
    private boolean updateSettings() {
        boolean changed = isSettingsChanged();
        if (changed) {
            Settings changedSettings = new Settings(mSettings);
            Map<String, Object> changedValues = new LinkedHashMap<>();
            if (mSettingsValue.isActivityTaggingTypeChanged()) {
                int editingActivityTaggingType = mSettingsValue.editingSettings.activityTaggingType;
                changedSettings.setDefaultTripleTap(editingActivityTaggingType);
                changedValues.put("default_triple_tap", editingActivityTaggingType);
            }
            if (mSettingsValue.isLapCountingEnabledChanged()) {
                boolean editingLapCountingState = mSettingsValue.editingSettings.isLapCountingEnabled;
                changedSettings.setLapCountingState(editingLapCountingState);
                changedValues.put("lap_counting_state", editingLapCountingState);
            }
            if (mSettingsValue.isPoolLengthChanged()) {
                int editingPoolLengthValue = mSettingsValue.editingSettings.poolLength.value;
                changedSettings.setPoolLength(editingPoolLengthValue);
                changedValues.put("pool_length", editingPoolLengthValue);
                int editingPoolLengthUnit = mSettingsValue.editingSettings.poolLength.unit;
                changedSettings.setPoolLengthUnit(editingPoolLengthUnit);
                changedValues.put("pool_length_unit", editingPoolLengthUnit);
            }
            final long timestamp = DateUtil.getCurrentTimeInSeconds();
            changedSettings.setTimestamp(timestamp);
            changedValues.put("timestamp", timestamp);
            mSettingsService.saveOrUpdate(changedSettings);
            mSettingsService.putChangedValueToServer(mUpdateSettingsListener, changedValues);
        }
        return changed;
    }

    private boolean isSettingsChanged() {
        return mSettingsValue.isActivityTaggingTypeChanged()
                || mSettingsValue.isLapCountingEnabledChanged() || mSettingsValue.isPoolLengthChanged();
    }

    private RequestListener<SettingsRequest> mUpdateSettingsListener = new RequestListener<SettingsRequest>() {
        @Override
        public void onResponse(SettingsRequest result) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "Upload settings error");
        }
    };

    /**
     * Registered for ACTION_TIME_TICK, which the system sends once a minute, so the last sync time
     * text stays current.
     */
    private BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeTick();
        }
    };

    /**
     * The flag stops double registration, because renderUiAfterDataLoaded can run many times while
     * LoadDataTask.onPreExecute unregisters first.
     */
    private void registerTimeTickerReceiver() {
        if (!mTimeTickReceiverRegistered) {
            mContext.registerReceiver(mTimeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            mTimeTickReceiverRegistered = true;
        }
    }

    /**
     * Unregistering only when registered avoids the exception the platform throws for an unknown
     * receiver.
     */
    private void unregisterTimeTickerReceiver() {
        if (mTimeTickReceiverRegistered) {
            mContext.unregisterReceiver(mTimeTickReceiver);
            mTimeTickReceiverRegistered = false;
        }
    }

    private boolean mTimeTickReceiverRegistered;

    /**
     * Lets the host scroll the card list by the given pixel offset; requires the views to exist.
     */
    public void scrollBy(int x, int y) {
        mScrollCards.scrollBy(x, y);
    }

    /**
     * Waits 500 ms through the fragment view, then, if the current serial number passes the
     * DeviceIdentifyUtils check, shows a tutorial on the first ActivityTaggingController. Nothing
     * happens if the view is gone or no tagging card exists.
     */
    private Runnable mForceLapCountingRunnable = new Runnable() {
        @Override
        public void run() {
            View currView = getView();
            if (null != currView) {
                currView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        boolean needForSpeedo = mCurrentDevice != null
                                && DeviceIdentifyUtils.isSpeedoShine(mCurrentDevice.getSerialNumber());
                        if (needForSpeedo) {
                            ActivityTaggingController taggingController = null;
                            for (SettingsController controller : mSettingsControllers) {
                                if (controller instanceof ActivityTaggingController) {
                                    taggingController = (ActivityTaggingController) controller;
                                    break;
                                }
                            }

                            if (taggingController != null) {
                                taggingController.showSpeedoActivityTagTutorial();
                            }
                        }
                    }
                }, 500);
            }
        }
    };

    /**
     * Loads devices, profile and settings off the main thread, then publishes them to the fragment
     * fields and rebuilds the UI. mNeedSync starts a manual sync once loading is done, and
     * mPostLoadAction runs after that.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, LoadInBackgroundData> {
        private boolean mNeedSync;
        private Runnable mPostLoadAction;
        private boolean mNeedHideProgress;

        public LoadDataTask(boolean needSync){
            this(needSync, null);
        }

        public LoadDataTask(boolean needSync, Runnable postLoadAction){
            mNeedSync = needSync;
            mPostLoadAction = postLoadAction;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            MLog.d(TAG, "start load data");
            // The ticker is stopped and the active cards hidden while loading, so no tick reads a
            // half-replaced controller.
            unregisterTimeTickerReceiver();
            setHasActiveDevice(false);

            if (((HomeStoryActivity) mContext).getCurrentPageIndex() == 2) {
                ((HomeStoryActivity) mContext).showLoadingProgress();
                mNeedHideProgress = true;
            }
        }

        @Override
        protected LoadInBackgroundData doInBackground(Void... voids) {
            LoadInBackgroundData result = new LoadInBackgroundData();
            List<Pedometer> pedometers = mPedometerService.getAllValidDevicesExistsInServer();
            Pedometer currentPedometer = null;
            List<Pedometer> inactivePedometers = new ArrayList<>();
            // Pedometers marked current become the active device; if several are marked, the last
            // one wins. Every other pedometer becomes inactive.
            if (!pedometers.isEmpty()) {
                for (Pedometer pedometer : pedometers) {
                    if (pedometer.isCurrent()) {
                        currentPedometer = pedometer;
                    } else {
                        inactivePedometers.add(pedometer);
                    }
                }
            }

            DeviceUtils.fillEmptyDeviceAlias(currentPedometer, inactivePedometers);

            result.activeDevice = mDeviceManager.getDevice(currentPedometer);
            result.inactiveDevices = new ArrayList<>();
            for (Pedometer pedometer : inactivePedometers) {
                result.inactiveDevices.add(mDeviceManager.getDevice(pedometer));
            }

            result.profile = mProfileService.getCurrentProfile();
            result.settings = mSettingsService.getLastSettings();
            return result;
        }

        @Override
        protected void onPostExecute(LoadInBackgroundData data) {
            super.onPostExecute(data);
            // Results are dropped when the fragment is no longer attached, since rendering needs
            // its views and resources.
            if (isAdded()) {
                if (data.activeDevice != null) {
                    mCurrentDevice = data.activeDevice;
                    MLog.d(TAG, "Current pedometer is " + mCurrentDevice.getSerialNumber());
                } else {
                    mCurrentDevice = null;
                    MLog.d(TAG, "Current pedometer is null.");
                }
                mInactiveDevices = data.inactiveDevices;
                mProfile = data.profile;
                mSettings = data.settings;

                if (!mDataLoaded) {
                    // Try to start a quiet sync while device first loaded
                    boolean needQuietSync = getActivity().getIntent()
                            .getBooleanExtra("prometheus.intent.extra.NEED_QUIET_SYNC", false);
                    // Runs only once after the first load, when the activity's intent asks for a
                    // quiet sync and the pedometer is not flagged by its device-type check. The
                    // 300-second gap uses whole seconds: a last sync at 1000 and now at 1250 gives
                    // 250, so no sync starts.
                    if (needQuietSync && mCurrentDevice != null && !mCurrentDevice.getPedometer().isPebbleDevice()) {
                        MLog.i(TAG, "Try to start a foreground sync while device first loaded");
                        int lastSyncTime = (int) mCurrentDevice.getLastSyncedTime();
                        int now = (int) (System.currentTimeMillis() / 1000);
                        // 5 minutes
                        if (now - lastSyncTime >= 300) {
                            CommunicateManager.getInstance().startForegroundQuietSync(mCurrentDevice);
                        } else {
                            MLog.i(TAG, "Less than 5 minutes since last successfully sync");
                        }
                    }
                    mDataLoaded = true;
                }

                if (mNeedHideProgress) {
                    ((HomeStoryActivity) mContext).hideLoadingProgress();
                }
                renderUiAfterDataLoaded();
                if (mNeedSync) {
                    CommunicateManager.getInstance().startManualSync();
                }
                if (mPostLoadAction != null) {
                    mPostLoadAction.run();
                }
                // SMS watching in the service is started or stopped after each load, depending on
                // whether text notifications are enabled for the current device, which may be
                // null.
                Intent serviceIntent;
                if (DeviceNotificationManager.isTextNotificationEnabled(mCurrentDevice)) {
                    serviceIntent = PrometheusService.getStartObserveSmsIntent(mContext);
                } else {
                    serviceIntent = PrometheusService.getStopObserveSmsIntent(mContext);
                }
                mContext.startService(serviceIntent);
            }
        }
    }

    /**
     * Uploads pedometer, settings and profile changes off the main thread. The local pedometer
     * save and any quiet sync happen in onPostExecute on the main thread.
     */
    private class UpdateDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            updatePedometer();
            updateSettings();
            updateProfile();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            boolean needSync = false;
            // A pedometer change always syncs when a device exists. A tagging type change alone
            // syncs only on a device that counts laps natively or has its license applied.
            if (isPedometerChanged()) {
                saveEditingPedometer();
                if (mCurrentDevice != null) {
                    needSync = true;
                }
            } else // Also sync when the activity tagging type changed on a device that counts laps
            if (mSettingsValue.isActivityTaggingTypeChanged() && mCurrentDevice != null
                    && (mCurrentDevice.supportSettingsElement(SettingsElement.LAP_COUNTING)
                    || (mCurrentDevice.getFirmwareVersion().supportLicensedLapCounting()
                    && LapCountingManager.getInstance().isLicenseStateApplied(
                    mCurrentDevice.getSerialNumber())))) {
                needSync = true;
            }

            if (needSync) {
                CommunicateManager.getInstance().startForegroundQuietSync(mCurrentDevice);
            }

            // Commits the edited values as the new origin, so the next collectChanges reports only
            // later edits.
            onSettingsUpdated();
        }
    }

    private void showNetworkErrorDialog() {
        String[] titles = {
                getString(android.R.string.ok),
        };
        DialogDisplayer.displayDialog(R.string.alert_network_error, R.string.alert_network_error_msg, titles, null);
    }

    /**
     * Replaces the origin with a copy of the editing values and tells each controller;
     * mSettingsValue must be non-null.
     */
    private void onSettingsUpdated() {
        mSettingsValue.originSettings = mSettingsValue.editingSettings.copy();
        for (SettingsController settingsController : mSettingsControllers){
            settingsController.onSettingsUpdated();
        }
    }

    /**
     * Does nothing when the name is unchanged, and a blank name resets the edit field instead. The
     * local pedometer update gets only the alias, because serverId and updatedAt are added to the
     * same map afterwards and go only to the server.
     */
    private void saveAliasAndUploadToServer() {
        Map<String, Object> changedValues = new LinkedHashMap<>();
        final String editingName = mActiveDeviceInfoController.getEditingName();
        if (!mCurrentDevice.getName().equals(editingName)) {
            if (!TextUtils.isEmpty(editingName.trim())) {
                mCurrentDevice.setName(editingName);
                changedValues.put("deviceAlias", editingName);
                mCurrentDevice.getPedometer().update(mCurrentDevice.getServerId(), changedValues);
                changedValues.put("serverId", mCurrentDevice.getServerId());
                changedValues.put("updatedAt", mCurrentDevice.getUpdatedAt());
                mPedometerService.updateDeviceToServer(mUpdatePedometerListener, changedValues);
            } else {
                mActiveDeviceInfoController.resetEditingName();
            }
        }
    }

    /**
     * Standalone mode means there is no current device but the profile has a standalone entry.
     */
    private boolean isCurrentlyStandaloneMode() {
        return mCurrentDevice == null && hasStandalone();
    }

    /**
     * Reads the loaded profile, so it must not be called before LoadDataTask has set mProfile.
     */
    private boolean hasStandalone() {
        return mProfile.hasStandalone();
    }

    /**
     * Stops the ticker once nothing active remains; otherwise it refreshes the last sync text on
     * the active info card.
     */
    private void onTimeTick() {
        if (mCurrentDevice == null && !hasStandalone()) {
            unregisterTimeTickerReceiver();
        } else {
            mActiveDeviceInfoController.refreshLastSyncTime();
        }
    }

    /**
     * Carries the results of the background load to onPostExecute; activeDevice is null when no
     * pedometer is marked current.
     */
    private class LoadInBackgroundData {
        public Device activeDevice;
        public List<Device> inactiveDevices;
        public Profile profile;
        public Settings settings;
    }
}
