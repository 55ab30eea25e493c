// A stand-in for the WeChat SDK's WXAPIFactory (WeChat sign-in, not here). In its place a user
// approves every sign-in: the answer comes, as from WeChat, by starting the app's
// ".wxapi.WXEntryActivity" with a sign-in code that stands for the WeChat user of this phone.
// Opening an official account is only logged.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
    private static final String USER_CODE = UUID.randomUUID().toString();

    /**
     * The appId and checkSignature arguments are ignored in this stub; only the id later given to
     * registerApp is kept, and sendReq returns false until it is set.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String mRegisteredAppId;

            @Override
            public boolean registerApp(String id) {
                mRegisteredAppId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true in this stub, unlike the WeChat SDK, which reports whether the
                // WeChat app is actually installed on the phone.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (mRegisteredAppId == null) {
                    return false;
                }
                if (!(req instanceof SendAuth.Req)) {
                    Log.i("WXAPI", "Request for the WeChat app: " + req.getClass().getSimpleName());
                    return true;
                }
                final Intent answer = entryIntent(context);
                if (answer == null) {
                    return false;
                }
                answer.putExtra(EXTRA_CODE, USER_CODE);
                answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(answer);
                    }
                });
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                String code = intent.getStringExtra(EXTRA_CODE);
                if (code == null) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.code = code;
                resp.state = intent.getStringExtra(EXTRA_STATE);
                handler.onResp(resp);
                return true;
            }
        };
    }

    private static Intent entryIntent(Context context) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo activity : activities == null ? new ActivityInfo[0] : activities) {
                if (activity.name.endsWith(".wxapi.WXEntryActivity")) {
                    return new Intent().setClassName(context, activity.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("WXAPI", e);
        }
        return null;
    }
}
