/*
 * Adapter that lets the app's social-login layer use the LINE SDK. A lazily created singleton
 * reports LINE's name and icons, and says it supports login but not friend search. startAuthorize
 * stores the caller's callback in a field and attaches one shared listener to the SDK's login
 * future. That listener logs the outcome and posts success (with the access token), cancel or
 * failure to the main thread. Only the latest callback is kept, so one authorization is served at
 * a time.
 */
package com.obladex.prometheus.common.social;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.MLog;

import java.util.Date;

import jp.line.android.sdk.LineSdkContextManager;
import jp.line.android.sdk.exception.LineSdkLoginException;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.LineLoginFutureListener;

public class LineSdk extends AbsSocialSdkInterface {
    /**
     * volatile so the unsynchronized first null check sees a fully built instance.
     */
    private static volatile LineSdk sInstance;
    /**
     * Main-looper handler, so auth callbacks run on the UI thread whatever thread the SDK
     * completes on.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Created on the first call; every later call returns the same instance.
     */
    public static synchronized LineSdk sharedInstance() {
        if (sInstance == null) {
            synchronized (LineSdk.class) {
                if (sInstance == null) {
                    sInstance = new LineSdk();
                }
            }
        }
        return sInstance;
    }

    private LineSdk() {
    }

    @Override
    public String getServiceName() {
        return "line";
    }

    @Override
    public int getThirdPartNameResId() {
        return R.string.third_part_line;
    }

    @Override
    public int getAuthButtonIconResId() {
        return R.drawable.ic_login_line;
    }

    @Override
    public int getLinkButtonIconResId() {
        return R.drawable.ic_connect_line;
    }

    @Override
    protected void initialize(Context context) {
        LineSdkContextManager.initialize(context);
    }

    @Override
    public void cleanLoginInfo() {
        LineSdkContextManager.getSdkContext().getAuthManager().clearLocalLoginInfo();
        MLog.i(TAG, "Line, clean previous account login info...");
    }

    /**
     * Callback for the authorization in progress; each startAuthorize overwrites it.
     */
    private AuthCallback mAuthCallback;

    @Override
    public void startAuthorize(Context context, AuthCallback authCallback) {
        MLog.i(TAG, "Line, login...");
        // Stored before login starts, so the listener finds it when the future completes. The
        // context must be an Activity, because login casts it.
        mAuthCallback = authCallback;
        // login
        LineSdkContextManager.getSdkContext().getAuthManager().login((Activity)context).addFutureListener(mLineLoginFutureListener);
        MLog.i(TAG, "Line, start authorize...");
    }


    private LineLoginFutureListener mLineLoginFutureListener = new LineLoginFutureListener() {
        @Override
        public void loginComplete(final LineLoginFuture future) {
            // Only SUCCESS and CANCELED are named; any other progress value is treated as failure.
            switch(future.getProgress()) {
                case SUCCESS:
                    MLog.i(TAG, "Line authorize succeed, expire time: " + new Date(future.getAccessToken().expire));
                    if (mAuthCallback != null) {
                        // The token is read inside the posted runnable from the final future, on
                        // the main thread.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAuthCallback.onAuthSuccess(LineSdk.this, future.getAccessToken().accessToken);
                            }
                        });
                    }
                    break;
                case CANCELED:
                    MLog.d(TAG, "Line authorize canceled!");
                    if (mAuthCallback != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAuthCallback.onAuthCancel(LineSdk.this);
                            }
                        });
                    }
                    break;
                default:
                    // failed
                    final Throwable throwable = future.getCause();
                    // The SDK's own exception is logged through toString; any other cause,
                    // including null, is logged as is.
                    if(throwable instanceof LineSdkLoginException) {
                        LineSdkLoginException lineSdkLoginException = (LineSdkLoginException)throwable;
                        MLog.i(TAG, "Line authorize failed, error message: " + lineSdkLoginException.toString());
                    } else {
                        MLog.i(TAG, "Line authorize failed, cause: " + throwable);
                    }
                    if (mAuthCallback != null) {
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mAuthCallback.onAuthFailed(LineSdk.this);
                            }
                        });
                    }
                    break;
            }
        }
    };

    @Override
    public boolean isSupportSearchFriendList() {
        return false;
    }

    @Override
    public boolean isSupportLogin() {
        return true;
    }

    @Override
    public boolean isSupportInCurrentLocale() {
        // Line is supported for all locales
        return true;
    }
}
