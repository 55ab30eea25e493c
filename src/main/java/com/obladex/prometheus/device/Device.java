/*
 * Base type for every kind of linked tracker. It wraps a Pedometer record, and most getters and
 * setters read and write that record directly. Fields filled from a live BLE connection (shine,
 * firmwareRevisionString, modelNumber) are set by refreshWithConnectedBleDevice. They act as
 * fallbacks or overrides when no Pedometer is attached. Subclasses override the capability
 * methods, such as supported settings elements, streaming, waterproofing and button features, and
 * supply the images, texts and linking UI. The base class either returns a neutral default or
 * throws.
 */
package com.obladex.prometheus.device;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.evlaria.ble.shine.result.TapEventSummary;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.FactorManager;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.communite.ble.BleAdapter;
import com.obladex.prometheus.model.ConnectionParams;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.skin.SkinInfo;
import com.obladex.prometheus.ui.onboarding.linking.LinkingUiConfiguration;

import java.util.List;

public abstract class Device {

    public static final String SHINE_MODEL_NUMBER = "shine";

    // Model numbers with this prefix are early Shine models and get converted to SHINE_MODEL_NUMBER.
    public static final String EARLY_SHINE_MODEL_PREFIX = "SH";
    /**
     * An exact model string that setModelNumber also replaces with SHINE_MODEL_NUMBER.
     */
    public static final String UNNORMAL_SHINE_MODEL = "evlaria model num";
    private static final String TAG = "Device";
    /**
     * One shared instance returned by the base getSkinInfo: a single skin entry 0 with value 0.
     */
    private static final SkinInfo DEFAULT_SKIN_INFO = new SkinInfo(new int[]{0}, 0);
    /**
     * Backing record. It stays null when the no-argument constructor is used. Then the accessors
     * that delegate to it throw a NullPointerException. Only getSerialNumber, getModelNumber and
     * getFirmwareVersion check for null.
     */
    private Pedometer mPedometer;
    /**
     * Set by refreshWithConnectedBleDevice; getSerialNumber falls back to it when no Pedometer is
     * attached.
     */
    protected com.evlaria.ble.shine.ShineDevice shine;
    /** ie 1.0.4 */
    protected String firmwareRevisionString;
    /** firmware revision string before installation */
    protected String initialFirmwareRevisionString;
    /**
     * Written through setModelNumber by refreshWithConnectedBleDevice; when non-empty it takes
     * priority over the Pedometer's model in getModelNumber.
     */
    protected String modelNumber;

    public Device() {
    }

    public Device(Pedometer pedometer) {
        mPedometer = pedometer;
    }

    public Pedometer getPedometer() {
        return mPedometer;
    }

    public void setPedometer(Pedometer pedometer) {
        mPedometer = pedometer;
    }

    public abstract int getDeviceText();

    /**
     * Get @android.support.annotation.DrawableRes.
     */
    @DrawableRes
    public abstract int getImage();

    public abstract int getSelectDeviceIcon();

    public abstract String getDeviceTypeName();

    /**
     * The base supports no settings element. shouldEnableNotificationByDefault is also derived
     * from this, so an override changes both.
     */
    public boolean supportSettingsElement(SettingsElement item) {
        return false;
    }

    /**
     * you must check supportSettingsElement.
     *
     * @return @StringRes or 0(means not to set custom summary)
     */
    public @StringRes
    int getSettingsCardCustomSummary(SettingsElement item) {
        return 0;
    }

    public boolean isCurrent() {
        return mPedometer.isCurrent();
    }

    public void setCurrent(boolean current) {
        mPedometer.setCurrent(current);
    }

    public boolean isValid() {
        return mPedometer.isValid();
    }

    public boolean canSyncDirectly() {
        return true;
    }

    public Intent getSyncTutorialIntent(Context context) {
        return null;
    }

    public String getName() {
        return mPedometer.getDeviceAlias();
    }

    public void setName(String name) {
        mPedometer.setDeviceAlias(name);
    }

    public SkinInfo getSkinInfo() {
        return DEFAULT_SKIN_INFO;
    }

    public int getBatteryLevel() {
        return mPedometer.getBatteryLevel();
    }

    public void setBatteryLevel(int level) {
        mPedometer.setBatteryLevel(level);
    }

    public int getBookmarkState() {
        return mPedometer.getBookmarkState();
    }

    public void setBookmarkState(int state) {
        mPedometer.setBookmarkState(state);
    }

    public long getLastSyncedTime() {
        return mPedometer.getLastSyncedTime();
    }

    public void setLastSyncedTime(long time) {
        mPedometer.setLastSyncedTime(time);
    }

    public long getLastSuccessfulSyncedTime() {
        return mPedometer.getLastSuccessfulSyncedTime();
    }

    public void setLastSuccessfulSyncedTime(long time) {
        mPedometer.setLastSuccessfulSyncedTime(time);
    }

    public int getClockState() {
        return mPedometer.getClockState();
    }

    public void setClockState(int state) {
        mPedometer.setClockState(state);
    }

    @Nullable
    public String getSerialNumber() {
        // With a Pedometer attached, its value is returned even if it is null, and shine is not
        // consulted. Only without a Pedometer is shine's serial used, and only if shine is set.
        return mPedometer != null ? mPedometer.getSerialNumberString() : (shine != null ? shine.getSerialNumber() : null);
    }

    public String getDeviceModel() {
        return mPedometer.getDeviceModel();
    }

    public int getShowDeviceDescription() {
        return R.string.show_my_device;
    }

    public boolean isMoveEnabled() {
        return mPedometer.inactiveAlert;
    }

    public int getMoveWindowDuration() {
        return mPedometer.gapSecs;
    }

    public boolean getCallNotificationsEnabled() {
        return mPedometer.callAlert;
    }

    public void setCallNotificationsEnabled(boolean enabled) {
        mPedometer.callAlert = enabled;
    }

    public boolean isEnableCountDown() {
        return mPedometer.isEnableCountDown();
    }

    public void setEnableCountDown(boolean enabled) {
        mPedometer.setEnableCountDown(enabled);
    }

    public int getCountDownSecs() {
        return mPedometer.getCountDownSecs();
    }

    public void setCountDownSecs(int secs) {
        mPedometer.setCountDownSecs(secs);
    }

    public String getServerId() {
        return mPedometer.getServerId();
    }

    public void setServerId(String serverId) {
        mPedometer.setServerId(serverId);
    }

    public long getUpdatedAt() {
        return mPedometer.getUpdatedAt();
    }

    public void setUpdatedAt(long updatedAt) {
        mPedometer.setUpdatedAt(updatedAt);
    }

    public com.evlaria.ble.shine.ShineDevice getShine() {
        return shine;
    }

    public String getFirmwareRevisionString() {
        return firmwareRevisionString;
    }

    public String getInitialFirmwareRevisionString() {
        return initialFirmwareRevisionString;
    }

    public void copyFirmwareRevisionToInitialRevision() {
        // Keeps the current revision so it survives a later refresh that overwrites
        // firmwareRevisionString.
        initialFirmwareRevisionString = this.firmwareRevisionString;
    }

    public String getModelNumber() {
        // A null or empty model read from the device falls back to the Pedometer's stored model,
        // or null when there is no Pedometer.
        if (!TextUtils.isEmpty(modelNumber)) {
            return modelNumber;
        } else {
            return mPedometer != null ? mPedometer.getDeviceModel() : null;
        }
    }

    public int getScannedDeviceImage(String serialNumber) {
        return R.drawable.ic_device_shine2_black;
    }

    public void setModelNumber(String modelNumber) {
        MLog.d(TAG, "setModelNumber " + modelNumber);
        // For example "SH123" and UNNORMAL_SHINE_MODEL are both stored as "shine"; other values,
        // including null, are stored unchanged.
        if (isModelNumberNeedConversion(modelNumber)) {
            this.modelNumber = SHINE_MODEL_NUMBER;
        } else {
            this.modelNumber = modelNumber;
        }
    }

    private static boolean isModelNumberNeedConversion(String modelNumber) {
        return modelNumber != null
                && (modelNumber.startsWith(EARLY_SHINE_MODEL_PREFIX) || modelNumber.equals(UNNORMAL_SHINE_MODEL));
    }

    /**
     * Get linking UI Configuration.
     *
     * @return all device type should override this.
     */
    public LinkingUiConfiguration getLinkingUiConfiguration() {
        // Each subclass in this package overrides this; calling it on a type that doesn't override
        // it fails at runtime.
        throw new IllegalArgumentException("Not supported.");
    }

    public boolean isValidSerialNumber(String serialNumber) {
        return false;
    }

    public ConnectionParams getConnectionParams() {
        // The default reads the stored connection parameters from preferences; IwcDevice returns
        // fixed defaults instead.
        return FactorManager.readConnectionParamsFromPreferences();
    }

    public void refreshWithConnectedBleDevice(BleAdapter shineProvider) {
        // Copies the firmware version, the model number (normalised by setModelNumber) and the
        // device handle from the connected adapter.
        firmwareRevisionString = shineProvider.getFirmwareVersion();
        setModelNumber(shineProvider.getModelNumber());
        this.shine = shineProvider.getDevice();
    }

    public boolean isStreamingSupported() {
        return false;
    }

    public boolean handleStreamingUserEvent(BleAdapter bleAdapter, int userEvent) {
        return false;
    }

    public void handleSyncedTapEvents(List<TapEventSummary> tapEvents) {
    }

    public final FirmwareVersion getFirmwareVersion() {
        // The Pedometer's revision string is preferred whenever a Pedometer exists. Without one, a
        // null or empty live revision gives null rather than a FirmwareVersion.
        return mPedometer != null ? getFirmwareVersion(mPedometer.getFirmwareRevisionString()) :
                (TextUtils.isEmpty(firmwareRevisionString) ? null : getFirmwareVersion(firmwareRevisionString));
    }

    @NonNull
    protected FirmwareVersion getFirmwareVersion(@NonNull String firmwareVersionString) {
        // Factory hook, so a subclass can return a FirmwareVersion subtype with its own feature
        // checks.
        return new FirmwareVersion(firmwareVersionString);
    }

    public boolean isWaterProof() {
        return true;
    }

    public boolean needTagOutWhenTagging() {
        return false;
    }

    public boolean canAnimationAutoStop() {
        return true;
    }

    public boolean needActivationWhenFirstLink() {
        return false;
    }

    public boolean shouldEnableNotificationByDefault() {
        // Notifications are on by default exactly when the device lists
        // SettingsElement.NOTIFICATION as supported.
        return supportSettingsElement(SettingsElement.NOTIFICATION);
    }

    public boolean supportButtonFeatures() {
        return false;
    }

    /**
     * @return should be false by default.
     */
    public boolean isLapCountingLicenseFree() {
        return false;
    }

    /**
     * Holds the raw revision string; every feature check answers false here, so features are
     * enabled only by subtypes made through getFirmwareVersion(String).
     */
    public static class FirmwareVersion {

        private String mVersionString;

        public FirmwareVersion(String versionString) {
            mVersionString = versionString;
        }

        public String getVersionString() {
            return mVersionString;
        }

        public boolean supportAppNotifications() {
            return false;
        }

        public boolean supportLicensedLapCounting() {
            return false;
        }

        public boolean supportActivityTagging() {
            return false;
        }

        public boolean isTripleTapConflicting() {
            return false;
        }

    }
}
