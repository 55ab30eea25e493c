// A stand-in for Crashlytics (crash reporting, not served): it keeps the user fields set and sends
// nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static String sUserIdentifier;
    private static String sUserEmail;
    private static String sUserName;

    public static void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        sUserEmail = email;
    }

    public static void setUserName(String name) {
        sUserName = name;
    }

    @Override
    public String toString() {
        return "Crashlytics{user=" + sUserIdentifier + ", email=" + sUserEmail + ", name=" + sUserName + "}";
    }
}
