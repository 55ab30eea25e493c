package com.obladex.prometheus.common.social;

import android.content.Context;
import android.content.Intent;

/**
 * A third party the user can sign in with or link to the account, to find friends there.
 */
public abstract class AbsSocialSdkInterface {

    protected static final String TAG = "SocialSdk";

    private static final int DEFAULT_REQUEST_TIMEOUT_MS = 30000;

    /**
     * Told how an authorization ended, on the main thread.
     */
    public interface AuthCallback {
        void onAuthSuccess(AbsSocialSdkInterface socialSdkInterface, String authToken);

        void onAuthAppNotInstalled(AbsSocialSdkInterface socialSdkInterface);

        void onAuthCancel(AbsSocialSdkInterface socialSdkInterface);

        void onAuthFailed(AbsSocialSdkInterface socialSdkInterface);
    }

    private boolean mLinked;

    /** The name the server knows the party by. */
    public abstract String getServiceName();

    public abstract int getThirdPartNameResId();

    public abstract int getAuthButtonIconResId();

    public abstract int getLinkButtonIconResId();

    protected abstract void initialize(Context context);

    /** Forgets the account signed in last, so the next authorization asks again. */
    public abstract void cleanLoginInfo();

    public abstract void startAuthorize(Context context, AuthCallback authCallback);

    public abstract boolean isSupportSearchFriendList();

    public abstract boolean isSupportLogin();

    public abstract boolean isSupportInCurrentLocale();

    /** Results of screens the authorization started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** How long linking this party to the account may take, in milliseconds. */
    public int getRequestTimeout() {
        return DEFAULT_REQUEST_TIMEOUT_MS;
    }

    public boolean isLinked() {
        return mLinked;
    }

    public void setLinkState(boolean linked) {
        mLinked = linked;
    }
}
