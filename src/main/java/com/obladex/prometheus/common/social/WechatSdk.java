/*
 * Drives WeChat's SDK for sign-in. initialize creates and registers the API object that every
 * other method uses, so it must run first. startAuthorize either reports that WeChat is missing or
 * stores the callback and sends an auth request; WeChat's answer reaches handleIntent, and the SDK
 * then calls onResp, which hands the callback the returned code as the token. The stored callback
 * is the only state shared between those steps, cleared once used or by cleanLoginInfo.
 */
package com.obladex.prometheus.common.social;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.MLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Locale;

/**
 * Signs in with WeChat and opens official accounts there. WeChat answers through
 * WXEntryActivity, which hands its intent to handleIntent. Offered to Chinese-speaking users.
 */
public class WechatSdk extends AbsSocialSdkInterface implements IWXAPIEventHandler {

    private static final String APP_ID = "wx_prometheus";
    private static final String AUTH_SCOPE = "snsapi_userinfo";

    private static WechatSdk sInstance;

    /**
     * Posting through this keeps AuthCallback on the main thread even when startAuthorize is
     * called from another thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IWXAPI mApi;
    private AuthCallback mAuthCallback;

    public static synchronized WechatSdk sharedInstance() {
        if (sInstance == null) {
            sInstance = new WechatSdk();
        }
        return sInstance;
    }

    private WechatSdk() {
    }

    @Override
    public String getServiceName() {
        return "wechat";
    }

    @Override
    public int getThirdPartNameResId() {
        return R.string.third_part_wechat;
    }

    @Override
    public int getAuthButtonIconResId() {
        return R.drawable.ic_login_wechat;
    }

    @Override
    public int getLinkButtonIconResId() {
        return R.drawable.ic_connect_wechat;
    }

    @Override
    protected void initialize(Context context) {
        // The application context keeps the singleton from holding on to a screen.
        mApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        mApi.registerApp(APP_ID);
    }

    @Override
    public void cleanLoginInfo() {
        // With no callback stored, a late answer from WeChat is dropped in onResp.
        mAuthCallback = null;
    }

    @Override
    public void startAuthorize(Context context, final AuthCallback authCallback) {
        if (!mApi.isWXAppInstalled()) {
            // Posted rather than called directly, so the callback arrives later on the main thread
            // instead of inside startAuthorize.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    authCallback.onAuthAppNotInstalled(WechatSdk.this);
                }
            });
            return;
        }
        // Only one authorization is tracked; starting another before the answer replaces the
        // earlier callback, which then hears nothing.
        mAuthCallback = authCallback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = AUTH_SCOPE;
        // A value that differs per request, sent along with it.
        req.state = String.valueOf(System.currentTimeMillis());
        mApi.sendReq(req);
        MLog.i(TAG, "Wechat, start authorize...");
    }

    /**
     * Opens the official account whose user name follows the prefix in a gallery link.
     */
    public void jumpToBizProfile(String userName) {
        JumpToBizProfile.Req req = new JumpToBizProfile.Req();
        req.toUserName = userName;
        req.profileType = JumpToBizProfile.JUMP_TO_NORMAL_BIZ_PROFILE;
        mApi.sendReq(req);
    }

    /**
     * WeChat's answer, as WXEntryActivity received it.
     */
    public void handleIntent(Intent intent) {
        // The SDK parses the intent and calls onReq or onResp on this object.
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Answers to other requests, such as jumpToBizProfile, carry no auth result and are
        // ignored.
        if (!(resp instanceof SendAuth.Resp) || mAuthCallback == null) {
            return;
        }
        final AuthCallback callback = mAuthCallback;
        // Cleared before dispatch so a repeated answer is ignored and the callback may start a new
        // authorization without having it wiped afterwards.
        mAuthCallback = null;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                callback.onAuthSuccess(this, ((SendAuth.Resp) resp).code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                callback.onAuthCancel(this);
                break;
            default:
                MLog.i(TAG, "Wechat authorize failed, error " + resp.errCode);
                callback.onAuthFailed(this);
                break;
        }
    }

    @Override
    public boolean isSupportSearchFriendList() {
        return true;
    }

    @Override
    public boolean isSupportLogin() {
        return true;
    }

    @Override
    public boolean isSupportInCurrentLocale() {
        // Compares the language only, so any Chinese locale, e.g. zh-CN or zh-TW, counts and the
        // country is ignored.
        return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }
}
