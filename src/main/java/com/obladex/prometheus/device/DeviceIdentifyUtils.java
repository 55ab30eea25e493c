/*
 * Maps serial and model number strings to device kinds by prefix, and picks the display name
 * resource for a serial number. Every check returns false for null. Prefixes overlap: "S" covers
 * "S2", "SC", "SE" and "SV0EZ". So callers may need to test the more specific prefixes first, as
 * getDeviceNameBySerialNumber does.
 */
package com.obladex.prometheus.device;

import com.obladex.prometheus.R;

public class DeviceIdentifyUtils {

    public static final String SHINE_SERIAL_NUMBER_PREFIX = "S";

    public static final String SWAROVSKI_SERIAL_NUMBER_PREFIX = "SC";
    public static final String SWAROVSKI_ENERGY_SERIAL_NUMBER_PREFIX = "SE";

    public static final String SPEEDO_SERIAL_NUMBER_PREFIX = "SV0EZ";

    public static final String SHINE2_SERIAL_NUMBER_PREFIX = "S2";

    public static final String RAY_SERIAL_NUMBER_PREFIX = "B";

    public static final String IWC_SERIAL_NUMBER_PREFIX = "C";

    public static final String FLASH_SERIAL_NUMBER_PREFIX = "F";

    public static boolean isShine(String serialNumber) {
        // True for any "S" serial except "S2", so "SC", "SE" and "SV0EZ" serials also count here.
        return serialNumber != null && serialNumber.startsWith(SHINE_SERIAL_NUMBER_PREFIX) && !serialNumber.startsWith(SHINE2_SERIAL_NUMBER_PREFIX);
    }

    public static boolean isFlash(String serialNumber) {
        return serialNumber != null && serialNumber.startsWith(FLASH_SERIAL_NUMBER_PREFIX);
    }

    public static boolean isFlashButton(String modelNumber) {
        // Compares the model number, not the serial, against one exact string.
        return modelNumber != null && modelNumber.equals("FL.2.1");
    }

    public static boolean isSwarovskiShine(String serialNumber) {
        return serialNumber != null && (serialNumber.startsWith(SWAROVSKI_SERIAL_NUMBER_PREFIX)
                || serialNumber.startsWith(SWAROVSKI_ENERGY_SERIAL_NUMBER_PREFIX));
    }

    public static boolean isSpeedoShine(String serialNumber) {
        return serialNumber != null && serialNumber.startsWith(SPEEDO_SERIAL_NUMBER_PREFIX);
    }

    public static boolean isShine2(String serialNumber) {
        return serialNumber != null && serialNumber.startsWith(SHINE2_SERIAL_NUMBER_PREFIX);
    }

    public static boolean isSpeedoShine2(String serialNumber) {
        // The 4th character 'S' marks a Speedo Shine 2.
        return isShine2(serialNumber) && serialNumber.charAt(3) == 'S';
    }

    public static boolean isRay(String serialNumber) {
        return serialNumber != null && serialNumber.startsWith(RAY_SERIAL_NUMBER_PREFIX);
    }

    public static boolean isIwc(String serialNumber) {
        return serialNumber != null && serialNumber.startsWith(IWC_SERIAL_NUMBER_PREFIX);
    }


    /**
     * Tests run in a fixed order, and the first match wins. A null or unmatched serial gets
     * R.string.shine. For example "S2AB" gives shine_2, "SCxx" gives the SC/SE name, and "SV0EZ1"
     * matches nothing here, so it keeps the default.
     */
    public static int getDeviceNameBySerialNumber(String sn) {
        int name = R.string.shine;
        if (sn == null) {
            return R.string.shine;
        }
        if (DeviceIdentifyUtils.isShine2(sn)) {
            name = R.string.shine_2;
        } else if (DeviceIdentifyUtils.isRay(sn)) {
            name = R.string.ray;
        } else if (DeviceIdentifyUtils.isIwc(sn)) {
            name = R.string.device_name_iwc;
        } else if (DeviceIdentifyUtils.isFlash(sn)) {
            name = R.string.flash;
        } else if (DeviceIdentifyUtils.isSwarovskiShine(sn)) {
            name = R.string.swarovski;
        }
        return name;
    }
}
