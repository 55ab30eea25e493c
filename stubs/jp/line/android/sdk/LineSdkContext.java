// A stand-in for the LINE SDK's LineSdkContext (LINE sign-in, not here).
package jp.line.android.sdk;

import jp.line.android.sdk.login.LineAuthManager;

public class LineSdkContext {

    private final LineAuthManager mAuthManager = new LineAuthManager();

    public LineAuthManager getAuthManager() {
        return mAuthManager;
    }
}
