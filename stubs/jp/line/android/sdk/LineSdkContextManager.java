// A stand-in for the LINE SDK's LineSdkContextManager (LINE sign-in, not here).
package jp.line.android.sdk;

import android.content.Context;

public class LineSdkContextManager {

    private static LineSdkContext sSdkContext;

    public static void initialize(Context context) {
        if (sSdkContext == null) {
            sSdkContext = new LineSdkContext();
        }
    }

    public static LineSdkContext getSdkContext() {
        return sSdkContext;
    }
}
