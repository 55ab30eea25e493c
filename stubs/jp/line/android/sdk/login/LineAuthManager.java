// A stand-in for the LINE SDK's LineAuthManager (LINE sign-in, not here): the LINE user of this
// phone approves every login, which completes on the main thread with that user's token, valid
// for 30 days. The token stands for the user, so the same user signs in again after a reinstall.
package jp.line.android.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import jp.line.android.sdk.model.AccessToken;

public class LineAuthManager {

    private static final long TOKEN_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(30);

    private static final String USER_TOKEN = UUID.randomUUID().toString();

    private AccessToken mAccessToken;

    public LineLoginFuture login(Activity activity) {
        final LineLoginFuture future = new LineLoginFuture();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAccessToken = new AccessToken(USER_TOKEN,
                        System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
                future.complete(LineLoginFuture.ProgressOfLogin.SUCCESS, mAccessToken);
            }
        });
        return future;
    }

    public void clearLocalLoginInfo() {
        mAccessToken = null;
    }
}
