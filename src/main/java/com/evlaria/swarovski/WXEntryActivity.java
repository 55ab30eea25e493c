package com.evlaria.swarovski;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obladex.prometheus.common.social.WechatSdk;

/**
 * The screen WeChat starts to answer a request; it hands the answer to WechatSdk and closes.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WechatSdk.sharedInstance().handleIntent(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        WechatSdk.sharedInstance().handleIntent(intent);
        finish();
    }
}
