/*
 * Gson model of a button device's configuration: its serial number, its mode, a list of
 * gesture-to-action mappings, and an activity-tracker flag, each exposed under the JSON name in
 * its annotation. Static helpers build defaults from a serial number or from fixed values. The
 * instance helpers find the triple-press entry, the one mapping the settings controller reads and
 * edits.
 */
package com.obladex.prometheus.link.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.device.DeviceIdentifyUtils;
import com.obladex.prometheus.link.enums.ButtonAction;
import com.obladex.prometheus.link.enums.ButtonMode;
import com.obladex.prometheus.link.enums.Gesture;

import java.util.ArrayList;
import java.util.List;

public class Button {
    @Expose
    @SerializedName("serial_number")
    private String serialNum;
    @Expose
    @SerializedName("mode")
    private int buttonMode;
    @Expose
    @SerializedName("mappings")
    private Mappings mappings;
    @Expose
    @SerializedName("is_activity_tracker_enabled")
    private boolean isActivityTrackerEnabled;

    /**
     * Returns the ButtonAction.HID_ACTIONS array itself for every serial, so writing into the
     * result changes that shared array.
     */
    public static int[] getDeviceSupportedActions(String serialNumber) {
        int[] actions = ButtonAction.HID_ACTIONS;
        if (DeviceIdentifyUtils.isFlash(serialNumber)) {
        }
        return actions;
    }

    /**
     * The first matching check wins, in the order flash, shine2, iwc, ray, Swarovski shine; any
     * other serial gets NONE (0).
     */
    public static int getButtonModeBySerialNumber(String serialNumber) {
        int buttonMode = ButtonMode.NONE;
        if (DeviceIdentifyUtils.isFlash(serialNumber)) {
            buttonMode = ButtonMode.ACTIVITY;
        } else if (DeviceIdentifyUtils.isShine2(serialNumber)) {
            buttonMode = ButtonMode.PLUTO_TRACKER;
        } else if (DeviceIdentifyUtils.isIwc(serialNumber)) {
            buttonMode = ButtonMode.SILVRETTA_TRACKER;
        } else if (DeviceIdentifyUtils.isRay(serialNumber)) {
            buttonMode = ButtonMode.BMW_TRACKER;
        } else if (DeviceIdentifyUtils.isSwarovskiShine(serialNumber)) {
            buttonMode = ButtonMode.SWAROVSKI_TRACKER;
        }
        return buttonMode;
    }

    /**
     * mappings stays null, so getTripleTapAction returns 0 until mappings are set.
     */
    public static Button getDefault(String serialNumber) {
        Button button = new Button();
        button.setSerialNum(serialNumber);
        button.setMode(getButtonModeBySerialNumber(serialNumber));
        return button;
    }

    /**
     * A new list per call holding one entry, triple press to MUSIC_PLAY_PAUSE (101), so callers
     * can change it freely.
     */
    public static Mappings getDefaultMappings() {
        Mappings mappings = new Mappings();
        MappingData mappingData = new MappingData();
        mappingData.setGesture(Gesture.TRIPLE_PRESS);
        mappingData.setAction(ButtonAction.MUSIC_PLAY_PAUSE);
        mappings.getData().add(mappingData);
        return mappings;
    }

    public static MappingData getDefaultTripleTapMapping() {
        MappingData mappingData = new MappingData();
        mappingData.setGesture(Gesture.TRIPLE_PRESS);
        mappingData.setAction(ButtonAction.MUSIC_PLAY_PAUSE);
        return mappingData;
    }

    /**
     * Returns the first triple-press entry in list order as the live object, so setting its action
     * changes this button; returns null when mappings is null or has no such entry.
     */
    public MappingData getTripleTapMapping() {
        if (mappings != null) {
            for (MappingData data : mappings.getData()) {
                if (data.getGesture() == Gesture.TRIPLE_PRESS) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * 0 means either that no triple-press entry exists or that the entry's action is NONE; callers
     * cannot tell these apart.
     */
    public int getTripleTapAction() {
        MappingData tripleTapMapping = getTripleTapMapping();
        if (tripleTapMapping != null) {
            return tripleTapMapping.getAction();
        }
        return 0;
    }

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public int getMode() {
        return buttonMode;
    }

    public void setMode(int mode) {
        this.buttonMode = mode;
    }

    public Mappings getMappings() {
        return mappings;
    }

    public void setMappings(Mappings mappings) {
        this.mappings = mappings;
    }

    public boolean isActivityTrackerEnabled() {
        return isActivityTrackerEnabled;
    }

    public void setActivityTrackerEnabled(boolean activityTrackerEnabled) {
        isActivityTrackerEnabled = activityTrackerEnabled;
    }

    public static class Mappings {
        @Expose
        @SerializedName("data")
        private List<MappingData> data;

        /**
         * Starting with an empty list lets getData().add be used on a new instance without a null
         * check.
         */
        public Mappings() {
            data = new ArrayList<MappingData>();
        }

        public List<MappingData> getData() {
            return data;
        }

        public void setData(List<MappingData> data) {
            this.data = data;
        }
    }

    public static class MappingData {
        @Expose
        @SerializedName("gesture")
        private int gesture;
        @Expose
        @SerializedName("action")
        private int action;
        @Expose
        @SerializedName("extra_info")
        private String extraInfo;

        public int getGesture() {
            return gesture;
        }

        public void setGesture(int gesture) {
            this.gesture = gesture;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        public String getExtraInfo() {
            return extraInfo;
        }

        public void setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
        }

        public boolean isTripleTap() {
            return gesture == Gesture.TRIPLE_PRESS;
        }

        public boolean isMappedToActivityTagging() {
            return action == ButtonAction.TRACKER_ACTIVITY_TAGGING;
        }
    }
}
