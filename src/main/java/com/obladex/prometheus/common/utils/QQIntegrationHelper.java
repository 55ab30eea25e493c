package com.obladex.prometheus.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obladex.prometheus.R;
import com.obladex.prometheus.ui.profile.AppGalleryActivity;

/**
 * Handles the QQ app launching this app with a signed-in QQ account ("accesstoken", "openid" and
 * "accesstokenexpiretime" extras) and hands such a sign-in to the app gallery.
 */
public class QQIntegrationHelper {

    private static final String TAG = "QQIntegrationHelper";

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String EXTRA_ACCESS_TOKEN = "accesstoken";
    private static final String EXTRA_OPEN_ID = "openid";
    private static final String EXTRA_EXPIRE_TIME = "accesstokenexpiretime";

    public interface QQLoginCompleteListener {
        void doQQLoginComplete(String accessToken, String openId, String expiresIn);
    }

    private static QQIntegrationHelper sInstance;

    private boolean mHasQQLaunchRequest;
    private String mAccessToken;
    private String mOpenId;
    private String mExpiresIn;
    private QQLoginCompleteListener mListener;

    public static synchronized QQIntegrationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new QQIntegrationHelper();
        }
        return sInstance;
    }

    public static boolean isQQLaunchRequst(Intent intent) {
        return intent != null && intent.getStringExtra(EXTRA_ACCESS_TOKEN) != null
                && intent.getStringExtra(EXTRA_OPEN_ID) != null;
    }

    public static String buildPostData(String accessToken, String isLaunch, String expiresIn, String openId) {
        return "access_token=" + Uri.encode(accessToken) + "&is_launch=" + isLaunch
                + "&expires_in=" + Uri.encode(expiresIn) + "&openid=" + Uri.encode(openId);
    }

    public void setHasQQLaunchRequest(boolean hasQQLaunchRequest) {
        mHasQQLaunchRequest = hasQQLaunchRequest;
    }

    /**
     * Keeps the sign-in the QQ app sent and passes it on to a waiting login.
     */
    public void getAuthInformation(Intent intent) {
        mAccessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        mOpenId = intent.getStringExtra(EXTRA_OPEN_ID);
        mExpiresIn = intent.getStringExtra(EXTRA_EXPIRE_TIME);
        if (mListener != null && !mHasQQLaunchRequest) {
            mListener.doQQLoginComplete(mAccessToken, mOpenId, mExpiresIn);
        }
    }

    public void redirectToAppGallery(Intent intent, Context context) {
        Intent gallery = new Intent(context, AppGalleryActivity.class);
        gallery.putExtras(intent);
        context.startActivity(gallery);
        mHasQQLaunchRequest = false;
    }

    public void setQQLoginCompleteListener(QQLoginCompleteListener listener) {
        mListener = listener;
    }

    /**
     * Opens the QQ app so the user signs in there; QQ answers by launching this app with the
     * sign-in. Without QQ installed the user is told so.
     */
    public void startQQLogin(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
        if (launch == null) {
            MLog.i(TAG, "QQ is not installed");
            ToastUtils.showToast(activity, activity.getString(R.string.app_not_installed, "QQ"));
            return;
        }
        activity.startActivity(launch);
    }
}
