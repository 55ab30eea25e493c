/*
 * Gives paired pedometers readable default names and turns device settings and serial numbers into
 * display text. fillEmptyDeviceAlias counts, per device type, how many devices already have an
 * alias, then names each unnamed device through createDefaultAlias. createDefaultAlias builds the
 * name from the profile name (or the phone model) and a type label, saves the device locally and
 * pushes the change to the server. The remaining methods are independent lookups: a move-reminder
 * summary, a type name from a serial number, and an activity-tagging capability check.
 */
package com.obladex.prometheus.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.device.PedometerRequest;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.DeviceIdentifyUtils;
import com.obladex.prometheus.device.SettingsElement;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.service.ProfileService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DeviceUtils {

    public static final String TAG = "DeviceUtils";

    private static final String UNKNOWN = "Unknown";

    private static final String SWAROVSKI = "Activity Crystal";
    private static final String SHINE = "Shine";
    private static final String SPEEDO_SHINE2 = "Speedo Shine2";
    private static final String SHINE2 = "Shine 2";
    private static final String RAY = "Ray";
    private static final String IWC = "IWC Connect";
    private static final String FLASH = "Flash";
    private static final String PEBBLE = "Pebble";

    public static void fillEmptyDeviceAlias(Pedometer currentDevice, List<Pedometer> inactiveDeviceList) {
        // Each counter starts at -1, so the first device of a type ends up with count 0, which
        // createDefaultAlias renders without a number suffix.
        int swarovskiNamedCount = -1;
        int shineNamedCount = -1;
        int shine2NamedCount = -1;
        int speedoShine2NamedCount = -1;
        int rayNamedCount = -1;
        int iwcNamedCount = -1;
        int flashNamedCount = -1;
        int pebbleNameCount = -1;
        // The current device is added first, so when it is unnamed it gets the lowest free number
        // of its type.
        List<Pedometer> total = new ArrayList<>();
        if (currentDevice != null) {
            total.add(currentDevice);
        }
        if (inactiveDeviceList != null && inactiveDeviceList.size() > 0) {
            total.addAll(inactiveDeviceList);
        }
        Iterator<Pedometer> it = total.iterator();
        while (it.hasNext()) {
            Pedometer device = it.next();
            MLog.d(TAG, "exist pedometer alias " + device.getDeviceAlias());
            if (!TextUtils.isEmpty(device.getDeviceAlias())) {
                // The type checks run in a fixed order and the first match wins. The second loop
                // and getCurrentDeviceTypeString use the same order, so a device that matches
                // several checks is counted and labelled as one type. A device matching no type is
                // neither counted nor renamed.
                if (device.isSwarovskiShine()) {
                    swarovskiNamedCount++;
                } else if (device.isShineDevice()) {
                    shineNamedCount++;
                } else if (device.isSpeedoShine2Device()) {
                    speedoShine2NamedCount++;
                } else if (device.isShine2Device()) {
                    shine2NamedCount++;
                } else if (device.isRayDevice()) {
                    rayNamedCount++;
                } else if (device.isIwcDevice()) {
                    iwcNamedCount++;
                } else if (device.isFlashDevice()) {
                    flashNamedCount++;
                } else if (device.isPebbleDevice()) {
                    pebbleNameCount++;
                }
            }
        }
        // In this second pass each counter holds (named count - 1), so pre-incrementing gives the
        // next index. Example: two named Shines leave shineNamedCount at 1, and the next unnamed
        // Shine gets 2 and becomes "<name>'s Shine(2)". With no named Shines, the first unnamed
        // one gets 0 ("<name>'s Shine") and the second gets 1 ("<name>'s Shine(1)").
        it = total.iterator();
        while (it.hasNext()) {
            Pedometer device = it.next();
            if (TextUtils.isEmpty(device.getDeviceAlias())) {
                if (device.isSwarovskiShine()) {
                    ++swarovskiNamedCount;
                    createDefaultAlias(device, swarovskiNamedCount);
                } else if (device.isShineDevice()) {
                    ++shineNamedCount;
                    createDefaultAlias(device, shineNamedCount);
                } else if (device.isSpeedoShine2Device()) {
                    ++speedoShine2NamedCount;
                    createDefaultAlias(device, speedoShine2NamedCount);
                } else if (device.isShine2Device()) {
                    ++shine2NamedCount;
                    createDefaultAlias(device, shine2NamedCount);
                } else if (device.isRayDevice()) {
                    ++rayNamedCount;
                    createDefaultAlias(device, rayNamedCount);
                } else if (device.isIwcDevice()) {
                    ++iwcNamedCount;
                    createDefaultAlias(device, iwcNamedCount);
                } else if (device.isFlashDevice()) {
                    ++flashNamedCount;
                    createDefaultAlias(device, flashNamedCount);
                } else if (device.isPebbleDevice()) {
                    ++pebbleNameCount;
                    createDefaultAlias(device, pebbleNameCount);
                }
            }
        }
    }

    /**
     * Mutates the device in place, persists it through PedometerService, then sends only serverId,
     * updatedAt and deviceAlias to the server. The listener ignores both the response and any
     * error, so the local alias stays changed whatever the upload result. fillEmptyDeviceAlias
     * does not use the returned alias.
     */
    private static String createDefaultAlias(final Pedometer device, int count) {
        String userName = ProfileService.getInstance().getCurrentProfile().getName();
        // Uses the phone model when the current profile has no name.
        if (TextUtils.isEmpty(userName)) {
            userName = PrometheusBuild.PHONE_MODEL;
        }
        String deviceType = getCurrentDeviceTypeString(device);
        String deviceAlias;
        // Count 0 gives the bare form "<name>'s Shine"; any other count is appended in
        // parentheses, e.g. count 2 gives "<name>'s Shine(2)".
        if (count == 0) {
            deviceAlias = String.format("%s's %s", userName, deviceType);
        } else {
            deviceAlias = String.format("%s's %s(%d)", userName, deviceType, count);
        }
        device.setDeviceAlias(deviceAlias);
        Map<String, Object> changedInfo = new HashMap<>();
        changedInfo.put("serverId", device.getServerId());
        changedInfo.put("updatedAt", device.getUpdatedAt());
        changedInfo.put("deviceAlias", deviceAlias);

        PedometerService.getInstance().saveOrUpdateDevice(device);
        PedometerService.getInstance().updateDeviceToServer(new RequestListener<PedometerRequest>() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(PedometerRequest response) {

            }
        }, changedInfo);
        return deviceAlias;
    }

    private static String getCurrentDeviceTypeString(Pedometer device) {
        // Stays "Unknown" for a device matching none of the checks, though fillEmptyDeviceAlias
        // never passes such a device here.
        String deviceType = UNKNOWN;
        if (device.isSwarovskiShine()) {
            deviceType = SWAROVSKI;
        } else if (device.isShineDevice()) {
            deviceType = SHINE;
        } else if (device.isSpeedoShine2Device()) {
            deviceType = SPEEDO_SHINE2;
        } else if (device.isShine2Device()) {
            deviceType = SHINE2;
        } else if (device.isRayDevice()) {
            deviceType = RAY;
        } else if (device.isIwcDevice()) {
            deviceType = IWC;
        } else if (device.isFlashDevice()) {
            deviceType = FLASH;
        } else if(device.isPebbleDevice()){
            deviceType = PEBBLE;
        }
        return deviceType;
    }

    public static String getMoveSummary(Context context, boolean enable, int windowDuration) {
        String moveSummary;
        if (enable) {
            String moveReminderStr = "";
            String[] reminders = context.getResources().getStringArray(R.array.move_settings_gap_entries);
            // Matches windowDuration exactly against six values, 1200 to 7200 in steps of 1200,
            // which pick entries 0 to 5 of move_settings_gap_entries. The resource array must
            // therefore hold at least six entries in that order.
            switch (windowDuration) {
                case 1200:
                    moveReminderStr = reminders[0];
                    break;
                case 2400:
                    moveReminderStr = reminders[1];
                    break;
                case 3600:
                    moveReminderStr = reminders[2];
                    break;
                case 4800:
                    moveReminderStr = reminders[3];
                    break;
                case 6000:
                    moveReminderStr = reminders[4];
                    break;
                case 7200:
                    moveReminderStr = reminders[5];
                    break;
                // Any other duration leaves an empty string, so the formatted summary is still
                // produced but without a duration.
                default:
                    break;

            }
            moveSummary = context.getString(R.string.move_window_duration_format, moveReminderStr);
        } else {
            // When the reminder is disabled, the duration is ignored and the summary is the "off"
            // text.
            moveSummary = context.getString(R.string.str_off);
        }
        return moveSummary;
    }

    /**
     * Returns an empty string for a serial number that matches no known type. Unlike
     * getCurrentDeviceTypeString, this checks Shine and Speedo Shine before Swarovski, includes
     * Flash Button, and has no Pebble case, so the order of these checks decides the label when
     * several predicates match.
     */
    public static String getDeviceTypeName(String serialNumber) {
        String result = "";
        if (DeviceIdentifyUtils.isShine(serialNumber)) {
            result = "Shine";
        } else if (DeviceIdentifyUtils.isSpeedoShine(serialNumber)) {
            result = "Speedo Shine";
        } else if (DeviceIdentifyUtils.isSwarovskiShine(serialNumber)) {
            result = "Swarovski Shine";
        } else if (DeviceIdentifyUtils.isSpeedoShine2(serialNumber)) {
            result = "Speedo Shine2";
        } else if (DeviceIdentifyUtils.isShine2(serialNumber)) {
            result = "Shine 2";
        } else if (DeviceIdentifyUtils.isFlash(serialNumber)) {
            result = "Flash";
        } else if (DeviceIdentifyUtils.isFlashButton(serialNumber)) {
            result = "Flash Button";
        } else if (DeviceIdentifyUtils.isRay(serialNumber)) {
            result = "Ray";
        } else if (DeviceIdentifyUtils.isIwc(serialNumber)) {
            result = "IWC Connect";
        }
        return result;
    }

    /**
     * True when the device advertises the ACTIVITY_TAGGING settings element or, failing that, its
     * firmware version reports support. A null firmware version leaves only the settings check.
     */
    public static boolean supportActivityTagging(Device device) {
        Device.FirmwareVersion firmwareVersion = device.getFirmwareVersion();
        return device.supportSettingsElement(SettingsElement.ACTIVITY_TAGGING)
                || (firmwareVersion != null && firmwareVersion.supportActivityTagging());
    }
}
