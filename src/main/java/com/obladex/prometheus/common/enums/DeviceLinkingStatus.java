/*
 * Names the server's device linking status codes for log output. Three codes have their own text,
 * and any other value is reported as available with the number appended.
 */
package com.obladex.prometheus.common.enums;

/**
 * The server's answer to whether a scanned device can be linked.
 */
public class DeviceLinkingStatus {

    public static final int DEACTIVATED = -2;
    public static final int LINKED_TO_OTHER_ACCOUNT = 0;
    public static final int LINKED_TO_THIS_ACCOUNT = 4;

    public static String getLoggableMessageOfDeviceLinkingStatus(int status) {
        switch (status) {
            case DEACTIVATED:
                return "deactivated";
            case LINKED_TO_OTHER_ACCOUNT:
                return "linked to another account";
            case LINKED_TO_THIS_ACCOUNT:
                return "linked to this account";
            // For example, status 1 gives "available (status 1)", so no value is rejected.
            default:
                return "available (status " + status + ")";
        }
    }
}
