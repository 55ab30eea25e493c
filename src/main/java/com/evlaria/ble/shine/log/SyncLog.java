/*
 * Gathers the log of one sync session: start and end times, serial number, user id, firmware and
 * hardware versions and a list of events. startSync and endSync stamp times in milliseconds and
 * toggle the running flag. toJson writes the times in whole seconds, fills missing text fields
 * with empty strings and nests each event's own JSON.
 */
package com.evlaria.ble.shine.log;

import com.evlaria.ble.obfuscated.sdkinfo.SdkInfo;
import com.evlaria.ble.setting.SDKSetting;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncLog {
    private long endTime;
    private String firmwareVersion;
    private String hardwareVersion;
    private ArrayList<LogEvent> events;
    private String serialNumber;
    private String userId;
    private long startTime;
    private boolean running;

    public SyncLog(String serialNumber) {
        this.serialNumber = serialNumber;
        this.events = new ArrayList<>();
        this.userId = SDKSetting.getUserId();
        this.running = false;
    }

    /**
     * Built from start time and identity hash, e.g. start 1500 and hash 42 give sync_1500_42;
     * before startSync the time part is 0.
     */
    public String getSyncId() {
        return String.format(Locale.US, "sync_%d_%d", this.startTime, System.identityHashCode(this));
    }

    public void startSync() {
        this.startTime = System.currentTimeMillis();
        this.running = true;
    }

    public void endSync() {
        this.endTime = System.currentTimeMillis();
        this.running = false;
    }

    public boolean isSyncing() {
        return this.running;
    }

    public boolean hasEvents() {
        return !this.events.isEmpty();
    }

    public String getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getHardwareVersion() {
        return this.hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    @Override
    public String toString() {
        String text = null;
        try {
            // Indented by four spaces; null is returned if serialization throws.
            text = toJson().toString(4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text;
    }

    public void clearEvents() {
        this.events.clear();
    }

    public void addEvent(LogEvent logEvent) {
        // Relies on equals, which neither LogEvent nor UnexpectedEvent overrides, so only the very
        // same instance is skipped.
        if (!this.events.contains(logEvent)) {
            this.events.add(logEvent);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONArray eventsJson = new JSONArray();
            json.put("user_id", this.userId != null ? this.userId : "");
            json.put("start_at", this.startTime / 1000);
            json.put("end_at", this.endTime / 1000);
            json.put("sdk_version", SdkInfo.getSdkVersion() != null ? SdkInfo.getSdkVersion() : "");
            json.put("system_version", SdkInfo.getOsVersion());
            json.put("platform", "Android");
            json.put("device_model", SdkInfo.getMachineId() != null ? SdkInfo.getMachineId() : "");
            json.put("serial_number", this.serialNumber != null ? this.serialNumber : "");
            json.put("firmware_version", this.firmwareVersion != null ? this.firmwareVersion : "");
            // Loops over a copy so the live list can change without disturbing the loop; events
            // whose JSON is null are left out.
            for (LogEvent logEvent : (ArrayList<LogEvent>) this.events.clone()) {
                JSONObject eventJson = logEvent.toJson();
                if (eventJson != null) {
                    eventsJson.put(eventJson);
                }
            }
            json.put("events", eventsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
