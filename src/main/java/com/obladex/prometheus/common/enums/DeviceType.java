/*
 * Defines integer device-type codes and rewrites user-facing text so that device names match the
 * device in use. The helpers swap fixed English words using literal, case-sensitive
 * String.replace. They leave text unchanged for type 1, substitute Flash wording for
 * EVLARIA_FLASH, and use generic device wording for every other type.
 */
package com.obladex.prometheus.common.enums;

import android.content.Context;

import com.obladex.prometheus.device.Device;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DeviceType {
    /**
     * Both annotations have source retention and declare no values, so they only mark int
     * parameters for readers and tools and are absent from the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceTypeValue {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StrictDeviceType {
    }

    public static final int UNKNOWN = 0;
    public static final int EVLARIA_SHINE = 1;
    /**
     * Shares the value 1 with EVLARIA_SHINE, so a case label for either name matches both. A switch
     * may list only one of them.
     */
    public static final int EVLARIA_SHINE_FLASH_FAMILY = 1;
    public static final int PEBBLE = 2;
    /**
     * PEBBLE and THIRD_PEBBLE are both 2, so their case labels collide the same way the two
     * value-1 names do.
     */
    public static final int THIRD_PEBBLE = 2;
    public static final int EVLARIA_BUTTON = 3;
    public static final int EVLARIA_FLASH = 6;


    private static class ChangedContent {
        public static final String SHINES = "Shines";
        public static final String SHINE = "Shine";
        public static final String PEBBLE = "Pebble";
        public static final String FLASHES = "Flashes";
        public static final String FLASH = "Flash";
        public static final String DEVICES = "devices";
        public static final String DEVICE = "Device";
    }

    /**
     * Example: for EVLARIA_BUTTON, "Find your Shines" becomes "Find your devices".
     */
    public static String getContentAccordingToDevices(String changed, @DeviceTypeValue int type) {
        switch (type) {
            case EVLARIA_SHINE_FLASH_FAMILY:
                return changed;
            case EVLARIA_FLASH:
                return changed.replace(ChangedContent.SHINES, ChangedContent.FLASHES);
            default:
                return changed.replace(ChangedContent.SHINES, ChangedContent.DEVICES);
        }
    }

    /**
     * Singular counterpart of the method above. For EVLARIA_FLASH, "Pair your Shine" becomes "Pair
     * your Flash", while a lowercase "shine" stays unchanged.
     */
    public static String getContentAccordingToSpecificDeviceType(String changed, @DeviceTypeValue int type) {
        switch (type) {
            case EVLARIA_SHINE_FLASH_FAMILY:
                return changed;
            case EVLARIA_FLASH:
                return changed.replace(ChangedContent.SHINE, ChangedContent.FLASH);
            default:
                return changed.replace(ChangedContent.SHINE, ChangedContent.DEVICE);
        }
    }

    /**
     * Ignores type codes and replaces every "Shine" with the text whose string resource id the
     * given device supplies.
     */
    public static String getContentAccordingToSpecificDevice(Context context, String content, Device device) {
        return content.replace(ChangedContent.SHINE, context.getString(device.getDeviceText()));
    }
}
