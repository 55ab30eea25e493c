// A stand-in for the LINE SDK's LineLoginFuture (LINE sign-in, not here): a login that completes
// later; a listener added after completion is told at once.
package jp.line.android.sdk.login;

import java.util.ArrayList;
import java.util.List;

import jp.line.android.sdk.model.AccessToken;

public class LineLoginFuture {

    private final List<LineLoginFutureListener> mListeners = new ArrayList<>();
    private ProgressOfLogin mProgress;
    private AccessToken mAccessToken;

    public void addFutureListener(LineLoginFutureListener listener) {
        if (mProgress != null) {
            listener.loginComplete(this);
        } else {
            mListeners.add(listener);
        }
    }

    void complete(ProgressOfLogin progress, AccessToken accessToken) {
        mProgress = progress;
        mAccessToken = accessToken;
        for (LineLoginFutureListener listener : mListeners) {
            listener.loginComplete(this);
        }
    }

    public ProgressOfLogin getProgress() {
        return mProgress;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    /**
     * No login fails here, so there is never a cause.
     */
    public Throwable getCause() {
        return null;
    }

    public enum ProgressOfLogin {
        SUCCESS,
        CANCELED
    }
}
