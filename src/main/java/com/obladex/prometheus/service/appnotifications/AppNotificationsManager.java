/*
 * Keeps, for each device serial number, a list of app notification entries, cached in memory and
 * saved as one JSON string in shared preferences. A separate per-device mute flag makes every
 * enabled check return false. The first read for a device with nothing stored seeds calls and
 * texts entries and saves them at once. Methods that change settings load the cached list, edit it
 * in place and write the whole list back. Methods that read settings return copies or plain
 * values. A fixed catalogue of addable apps and an alias map decide which packages are supported
 * and what they are called.
 */
package com.obladex.prometheus.service.appnotifications;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.SettingsElement;
import com.obladex.prometheus.service.DeviceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppNotificationsManager {

    private static final String TAG = AppNotificationsManager.class.getSimpleName();

    private static final String PREF_CATEGORY = "app_notifications";

    private static final String PREF_KEY_PREFIX_MUTED = "muted_";
    private static final String PREF_KEY_PREFIX_NOTIFICATIONS = "notifications_";
    private static final String CALLS = "calls";
    private static final String TEXTS = "texts";
    private static final String APP_CALENDAR = "com.android.calendar";
    private static final String APP_MAIL = "com.android.email";
    private static final String APP_GMAIL = "com.google.android.gm";
    private static final String APP_VIBER = "com.viber.voip";
    private static final String APP_WECHAT = "com.tencent.mm";
    private static final String APP_SKYPE = "com.skype.raider";
    private static final String APP_LINE = "jp.naver.line.android";
    private static final String APP_FACEBOOK_MESSENGER = "com.facebook.orca";
    private static final String APP_TWITTER = "com.twitter.android";
    private static final String APP_WHATSAPP = "com.whatsapp";
    private static final String APP_INSTAGRAM = "com.instagram.android";

    /**
     * Maps alternate package names to the catalogue's package name. Only
     * isAppNotificationSupported and isAppNotificationEnabled consult it; add, remove, set and
     * lookup match stored names exactly.
     */
    private static final Map<String, String> ALIAS_MAP = new HashMap<>();
    /**
     * Catalogue order sets the order of getRemainingApps output, and the display names here are
     * what getAppName returns.
     */
    private static final List<AppItem> ADDABLE_APPS;

    static
    {
        ALIAS_MAP.put("com.google.android.calendar", APP_CALENDAR);
        ALIAS_MAP.put("com.skype.rover", APP_SKYPE);
    }

    static
    {
        ADDABLE_APPS = new ArrayList<>();
        ADDABLE_APPS.add(new AppItem(APP_CALENDAR, "Calendar"));
        ADDABLE_APPS.add(new AppItem(APP_MAIL, "Mail"));
        ADDABLE_APPS.add(new AppItem(APP_GMAIL, "Gmail"));
        ADDABLE_APPS.add(new AppItem(APP_VIBER, "Viber"));
        ADDABLE_APPS.add(new AppItem(APP_WECHAT, "WeChat"));
        ADDABLE_APPS.add(new AppItem(APP_SKYPE, "Skype"));
        ADDABLE_APPS.add(new AppItem(APP_LINE, "Line"));
        ADDABLE_APPS.add(new AppItem(APP_FACEBOOK_MESSENGER, "Facebook Messenger"));
        ADDABLE_APPS.add(new AppItem(APP_TWITTER, "Twitter"));
        ADDABLE_APPS.add(new AppItem(APP_WHATSAPP, "WhatsApp"));
        ADDABLE_APPS.add(new AppItem(APP_INSTAGRAM, "Instagram"));
    }

    public static class AppItem {
        public String packageName;
        public String appName;

        public AppItem(String packageName, String appName) {
            this.packageName = packageName;
            this.appName = appName;
        }
    }

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile AppNotificationsManager sInstance;

    public static AppNotificationsManager getInstance() {
        if (sInstance == null) {
            synchronized (AppNotificationsManager.class) {
                if (sInstance == null) {
                    sInstance = new AppNotificationsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Serial number to the same list object that the mutators edit and persist; once a device is
     * cached, its stored preferences are not read again.
     */
    private Map<String, List<AppNotification>> mAddedApps;
    private Gson mGson;
    /**
     * TypeToken keeps the generic element type that erasure would drop, so Gson builds
     * AppNotification elements rather than maps.
     */
    private Type mAppsListType;

    private AppNotificationsManager() {
        mAddedApps = new HashMap<>();
        mGson = new Gson();
        mAppsListType = new TypeToken<List<AppNotification>>() {
        }.getType();
    }

    @NonNull
    public List<AppItem> getRemainingApps(String deviceSerialNumber) {
        List<AppItem> apps = new ArrayList<>();
        List<AppNotification> addedNotifications = getAddedNotificationsInternally(deviceSerialNumber);
        for (AppItem app : ADDABLE_APPS) {
            String appPackageName = app.packageName;
            if (isAppAddable(addedNotifications, appPackageName)) {
                apps.add(new AppItem(appPackageName, app.appName));
            }
        }
        return apps;
    }

    /**
     * All three checks must pass; evaluation stops at the first false.
     */
    public static boolean isAppNotificationsSupported(@NonNull Device device) {
        return PrometheusBuild.isAppNotificationsSupported()
                && device.supportSettingsElement(SettingsElement.APP_NOTIFICATIONS)
                && device.getFirmwareVersion().supportAppNotifications();
    }

    /**
     * Exact package-name match with no alias resolution; an empty list makes every app addable.
     */
    private static boolean isAppAddable(@NonNull List<AppNotification> addedNotifications, String appPackageName) {
        for (AppNotification appNotification : addedNotifications) {
            if (appNotification.packageName.equals(appPackageName)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isCalls(String appPackageName) {
        return CALLS.equals(appPackageName);
    }

    public static boolean isTexts(String appPackageName) {
        return TEXTS.equals(appPackageName);
    }

    public static boolean isCallsOrTexts(String appPackageName) {
        return CALLS.equals(appPackageName) || TEXTS.equals(appPackageName);
    }

    /**
     * Resolves an alias first, so an alias key counts as its catalogue app. Calls and texts return
     * false because they are not catalogue entries.
     */
    public static boolean isAppNotificationSupported(@NonNull String appPackageName) {
        String fixedPackageName = ALIAS_MAP.get(appPackageName);
        if (fixedPackageName == null) {
            fixedPackageName = appPackageName;
        }

        for (AppItem app : ADDABLE_APPS) {
            if (app.packageName.equals(fixedPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes only an existing entry and saves the whole list; for an unknown package it logs an
     * error and saves nothing.
     */
    public void setAppNotificationEnabled(String deviceSerialNumber, String appPackageName, boolean enabled) {
        List<AppNotification> addedNotifications = getAddedNotificationsInternally(deviceSerialNumber);
        AppNotification targetApp = null;
        for (AppNotification addedNotification : addedNotifications) {
            if (addedNotification.packageName.equals(appPackageName)) {
                targetApp = addedNotification;
                break;
            }
        }

        if (targetApp != null) {
            targetApp.enabled = enabled;
            persistAddedAppNotifications(deviceSerialNumber, addedNotifications);
        } else {
            MLog.e(TAG, "Can not edit a not added notification");
        }
    }

    public boolean isCallsNotificationEnabled(@NonNull String deviceSerialNumber) {
        if (isMuted(deviceSerialNumber)) {
            return false;
        }
        return isAppNotificationEnabled(deviceSerialNumber, CALLS);
    }

    public boolean isTextsNotificationEnabled(@NonNull String deviceSerialNumber) {
        if (isMuted(deviceSerialNumber)) {
            return false;
        }
        return isAppNotificationEnabled(deviceSerialNumber, TEXTS);
    }

    /**
     * Mute wins over any stored flag. The alias is resolved, then the first entry with that
     * package supplies the result; no entry means false.
     */
    public boolean isAppNotificationEnabled(@NonNull String deviceSerialNumber, @NonNull String appPackageName) {
        if (isMuted(deviceSerialNumber)) {
            return false;
        }

        String fixedPackageName = ALIAS_MAP.get(appPackageName);
        if (fixedPackageName == null) {
            fixedPackageName = appPackageName;
        }

        List<AppNotification> addedNotifications = getAddedNotificationsInternally(deviceSerialNumber);
        for (AppNotification addedNotification : addedNotifications) {
            if (addedNotification.packageName.equals(fixedPackageName)) {
                return addedNotification.enabled;
            }
        }
        return false;
    }

    /**
     * Calls and texts entries are skipped, so this is true only when some other entry is enabled
     * and the device is not muted.
     */
    public boolean isAnyAppNotificationEnabled(String deviceSerialNumber) {
        if (isMuted(deviceSerialNumber)) {
            return false;
        }
        List<AppNotification> addedNotifications = getAddedNotificationsInternally(deviceSerialNumber);
        for (AppNotification addedNotification : addedNotifications) {
            if (!isCallsOrTexts(addedNotification.packageName) && addedNotification.enabled) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matching is by packageName. A match keeps its own object and takes enabled, color and
     * sequence from the argument. Otherwise the argument object itself goes into the cached list,
     * so later changes to it by the caller also change the cache.
     */
    public void addOrUpdateAppNotification(String deviceSerialNumber, AppNotification appNotification) {
        List<AppNotification> addedNotifications = getAddedNotificationsInternally(deviceSerialNumber);
        for (AppNotification addedNotification : addedNotifications) {
            if (addedNotification.packageName.equals(appNotification.packageName)) {
                // Updated
                addedNotification.updateFrom(appNotification);
                persistAddedAppNotifications(deviceSerialNumber, addedNotifications);
                return;
            }
        }
        // Add new
        addedNotifications.add(appNotification);
        persistAddedAppNotifications(deviceSerialNumber, addedNotifications);
    }

    /**
     * Removes only the first matching entry and saves; for an unknown package it logs an error and
     * saves nothing.
     */
    public void removeAppNotification(String deviceSerialNumber, String appPackageName) {
        List<AppNotification> addedNotifications = getAddedNotificationsInternally(deviceSerialNumber);
        AppNotification target = null;
        for (AppNotification addedNotification : addedNotifications) {
            if (addedNotification.packageName.equals(appPackageName)) {
                target = addedNotification;
                break;
            }
        }

        if (target != null) {
            addedNotifications.remove(target);
            persistAddedAppNotifications(deviceSerialNumber, addedNotifications);
        } else {
            MLog.e(TAG, "Can not remove a not added notification");
        }
    }

    /**
     * Returns a copy, so changing it does not alter the cache until passed to
     * addOrUpdateAppNotification; null when the package was never added.
     */
    @Nullable
    public AppNotification getAddedNotification(String deviceSerialNumber, String appPackageName) {
        List<AppNotification> addedNotifications = getAddedNotificationsInternally(deviceSerialNumber);
        for (AppNotification addedNotification : addedNotifications) {
            if (addedNotification.packageName.equals(appPackageName)) {
                return new AppNotification(addedNotification);
            }
        }
        return null;
    }

    @NonNull
    public List<AppNotification> getAddedNotifications(String deviceSerialNumber) {
        List<AppNotification> addedNotifications = getAddedNotificationsInternally(deviceSerialNumber);
        // Copies each entry so callers cannot change the cached list or its entries.
        List<AppNotification> copy = new ArrayList<>(addedNotifications.size());
        for (AppNotification addedNotification : addedNotifications) {
            copy.add(new AppNotification(addedNotification));
        }
        return copy;
    }

    @NonNull
    private List<AppNotification> getAddedNotificationsInternally(String deviceSerialNumber) {
        List<AppNotification> addedApps = mAddedApps.get(deviceSerialNumber);
        if (addedApps == null) {
            String notificationsJson = SharedPreferencesUtils.sharedInstance().getInfo(
                    PREF_CATEGORY, getAddedAppNotificationsKey(deviceSerialNumber), null);
            if (notificationsJson == null) {
                addedApps = new ArrayList<>();

                // Add default calls & texts notifications
                Device device = DeviceManager.getInstance().getDevice(deviceSerialNumber);
                boolean callsNotificationsEnabled = device != null && device.getCallNotificationsEnabled();
                addedApps.add(new AppNotification(CALLS, callsNotificationsEnabled, LedColor.CALL_DEFAULT, 4));
                addedApps.add(new AppNotification(TEXTS, callsNotificationsEnabled, LedColor.TEXT_DEFAULT, 4));
                persistAddedAppNotifications(deviceSerialNumber, addedApps);
            } else {
                addedApps = mGson.fromJson(notificationsJson, mAppsListType);
            }

            mAddedApps.put(deviceSerialNumber, addedApps);
        }
        return addedApps;
    }

    /**
     * Calls and texts use localized strings; other packages must match a catalogue entry exactly,
     * with no alias resolution, or an IllegalArgumentException is thrown.
     */
    public String getAppName(Context context, String appPackageName) {
        if (CALLS.equals(appPackageName)) {
            return context.getString(R.string.calls);
        }
        if (TEXTS.equals(appPackageName)) {
            return context.getString(R.string.texts);
        }
        for (AppItem app : ADDABLE_APPS) {
            if (app.packageName.equals(appPackageName)) {
                return app.appName;
            }
        }
        throw new IllegalArgumentException("Can not find name for app: " + appPackageName);
    }

    /**
     * Fills the caller's lists by appending without clearing them first, so callers should pass
     * empty lists. The pending notification's own entry is skipped, so when editing an app its
     * current color stays available. Example: allColors [BLUE, YELLOW, ORANGE], stored calls
     * (100), texts (101) and one app with YELLOW, pending a different app: available becomes
     * [BLUE, ORANGE] and used becomes [100, 101, 2].
     */
    public void resolveColors(@NonNull String deviceSerialNumber,
                              @NonNull List<Integer> allColors,
                              @Nullable List<Integer> availableColors,
                              @Nullable List<Integer> usedColors,
                              @Nullable AppNotification pendingAppNotification) {
        // With no output list there is nothing to compute, so the store is not loaded.
        if (availableColors == null && usedColors == null) {
            return;
        }

        List<AppNotification> addedNotifications = getAddedNotificationsInternally(deviceSerialNumber);

        if (availableColors != null) {
            availableColors.addAll(allColors);
        }

        for (AppNotification addedNotification : addedNotifications) {
            if (pendingAppNotification == null
                    || !addedNotification.packageName.equals(pendingAppNotification.packageName)) {

                if (availableColors != null) {
                    // Removes by int index, not by object, and only one occurrence per entry, so a
                    // color listed twice in allColors needs two entries using it to disappear.
                    for (int i = availableColors.size() - 1; i >= 0; i--) {
                        // The Integer is unboxed, so colors compare by value.
                        if (availableColors.get(i) == addedNotification.color) {
                            availableColors.remove(i);
                            break;
                        }
                    }
                }

                if (usedColors != null) {
                    usedColors.add(addedNotification.color);
                }
            }
        }
    }

    /**
     * Serializes and writes the whole list each time; there is no partial update.
     */
    private void persistAddedAppNotifications(String deviceSerialNumber, List<AppNotification> addedApps) {
        String notificationsJson = mGson.toJson(addedApps);
        MLog.i(TAG, "Persist settings for " + deviceSerialNumber + ": " + notificationsJson);
        SharedPreferencesUtils.sharedInstance().saveInfo(
                PREF_CATEGORY, getAddedAppNotificationsKey(deviceSerialNumber), notificationsJson);
    }

    public void setMuted(String deviceSerialNumber, boolean muted) {
        // The mute flag lives under its own key, separate from the JSON list, so muting leaves
        // each entry's enabled flag untouched.
        SharedPreferencesUtils.sharedInstance().saveBoolean(PREF_CATEGORY, getMutedKey(deviceSerialNumber), muted);
    }

    public boolean isMuted(String deviceSerialNumber) {
        // An unset flag reads as not muted.
        return SharedPreferencesUtils.sharedInstance().getBoolean(PREF_CATEGORY, getMutedKey(deviceSerialNumber), false);
    }

    private String getAddedAppNotificationsKey(String deviceSerialNumber) {
        return PREF_KEY_PREFIX_NOTIFICATIONS + deviceSerialNumber;
    }

    private String getMutedKey(String deviceSerialNumber) {
        return PREF_KEY_PREFIX_MUTED + deviceSerialNumber;
    }
}
