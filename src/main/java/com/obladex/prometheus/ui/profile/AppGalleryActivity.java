/*
 * Hosts a web-based app gallery in a WebView and routes deep links to an external viewer, the
 * market, or QQ and WeChat flows. onCreate first inspects the launching intent's URI host, which
 * may redirect and finish the activity. It then configures the WebView and builds a locale and
 * auth-token header map that QQ loads reuse. A QQ launch intent loads the QQ integration URL with
 * the received token; any other intent POSTs the gallery page with the same two values. Links the
 * page opens externally come back through onActivityResult, and the status and WeChat flags set
 * during routing decide what onResume does.
 */
package com.obladex.prometheus.ui.profile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obladex.prometheus.R;
import com.obladex.prometheus.api.core.PrometheusApi;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.app.PrometheusConfig;
import com.obladex.prometheus.common.social.WechatSdk;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.QQIntegrationHelper;
import com.obladex.prometheus.ui.BaseActionBarActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class AppGalleryActivity extends BaseActionBarActivity implements QQIntegrationHelper.QQLoginCompleteListener {
    private static final String TAG = "AppGalleryActivity";
    private static final String HOST_SEGMENT_OPEN_IN_SAFARI = "openInSafari";
    private static final String HOST_SEGMENT_LAUNCH_THIRD_PARTY_SDK = "launchThirdPartySDK";
    private static final String HOST_SEGMENT_RELOAD = "appGellaryReload";
    private static final String URL_SEGMENT_LAUNCH_WECHAT_SDK = "wechat";
    private static final String URL_SEGMENT_LAUNCH_WECHAT_SDK_URL_PREFIX = "url:=";
    private static final String URL_SEGMENT_LAUNCH_QQ_SDK = "mobileqq";
    private static final String URL_SEGMENT_LAUNCH_MYFITNESSPAL_SDK = "revokemyfitnesspaltoken";
    protected WebView appWebView;
    protected ProgressBar loadingView;
    private static final int REQUEST_RESULT_BROWSER = 1;
    /**
     * Set only when a WeChat launch deep link is handled; onResume then finishes the activity.
     */
    private boolean mIsLaunchingWechat;

    /**
     * Built once in onCreate from the token and locale of that moment; both QQ loads send these
     * values as request headers.
     */
    private Map<String, String> headerMap;

    private static final int STATUS_UNREDIRECTED = 0;
    private static final int STATUS_REDIRECTED = 1;
    /**
     * Switched to STATUS_REDIRECTED when the intent URI's host is an openInSafari or
     * launchThirdPartySDK link; onResume then hides the spinner.
     */
    private int status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset before navigateByHostSegment, which may switch it to redirected.
        status = STATUS_UNREDIRECTED;
        // Runs before the layout exists, so it only reads the intent; a finish() inside it does
        // not end onCreate, which still builds the views and starts a load below.
        navigateByHostSegment();

        setContentView(R.layout.activity_app_gallery);
        loadingView = (ProgressBar) findViewById(R.id.feedback_loading);
        appWebView = (WebView) findViewById(R.id.feedback_webview);
        setupWebView();
        setupToolbar();
        String authToken = PrometheusApi.getInstance().getAuthorization();
        String locale = PrometheusConfig.language;
        headerMap = buildHeaderForGetRequest(authToken, locale);

        Intent intent = getIntent();
        // Registers this activity so a completed QQ login reaches doQQLoginComplete.
        QQIntegrationHelper.getInstance().setQQLoginCompleteListener(this);
        // A QQ launch intent carries the token, open id and expiry as string extras; in that case
        // the gallery is not POSTed.
        if (QQIntegrationHelper.isQQLaunchRequst(intent)) {
            String accessToken = intent.getStringExtra("accesstoken");
            String openid = intent.getStringExtra("openid");
            String expires = intent.getStringExtra("accesstokenexpiretime");
            MLog.d(TAG, "accesstoken received, expires=" + expires + " openId=" + openid);
            connectToQQ(accessToken, true, expires, openid, headerMap);
        } else {
            loadAppGallery(authToken, locale);
        }
        UserEventManager.sharedInstance().logEvent("m_evlaria_app_gallery");
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings settings = appWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Pages are never served from cache, and onPageFinished also clears the cache, so each
        // load fetches fresh content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUserAgentString(PrometheusBuild.USER_AGENT_INFO);
        // Mixed content mode exists only from API 21, so the runtime check is still needed despite
        // the TargetApi annotation.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        final WebViewClient webViewClient = new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MLog.d(TAG, "shouldOverrideUrlLoading " + url);
                boolean handled = false;
                Uri uri = Uri.parse(url);
                String hostSegment = uri.getHost();
                // Host matching is by substring, so any host containing either segment is handed
                // to the system as an ACTION_VIEW intent.
                if (hostSegment != null &&
                        (hostSegment.indexOf(HOST_SEGMENT_OPEN_IN_SAFARI) >= 0 || hostSegment.indexOf(HOST_SEGMENT_LAUNCH_THIRD_PARTY_SDK) >= 0)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Started for result so onActivityResult can reload the gallery when the user
                    // comes back.
                    startActivityForResult(intent, REQUEST_RESULT_BROWSER);
                    handled = true;
                } else if (Uri.parse(url).getScheme().equals("market")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    Activity host = (Activity) view.getContext();
                    host.startActivity(intent);
                    handled = true;
                }
                // Returning false lets the WebView load every other URL itself.
                return handled;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.setVisibility(View.VISIBLE);
            }

            //页面加载完毕方法
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
                view.clearCache(true);
            }
        };
        final Activity activity = this;
        appWebView.setWebViewClient(webViewClient);
        appWebView.setWebChromeClient(new WebChromeClient() {
            // Replaces the page's confirm() with a native dialog; OK, Cancel and dismissing the
            // dialog each resolve the JsResult the page waits on, and returning true tells the
            // WebView the dialog is handled here.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.alert_title_warn)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                               public void onClick(DialogInterface dialog, int which) {
                                                   result.confirm();
                                               }
                                           }
                        ).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                }).create().show();
                return true;
            }
        });
    }

    private void loadAppGallery(String authToken, String locale) {
        // Values are formatted without escaping into a form body, e.g. locale en and token abc
        // give locale=en&auth_token=abc, which is then POSTed as UTF-8 bytes.
        String postData = String.format("locale=%s&auth_token=%s", locale, authToken);
        appWebView.postUrl(PrometheusConfig.appGalleryUrl, EncodingUtils.getBytes(postData, "utf-8"));
    }

    /**
     * Carries the same two values as the POST body, but as headers for the GET loads made through
     * connectToQQ.
     */
    private Map<String, String> buildHeaderForGetRequest(String authToken, String locale) {
        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("locale", locale);
        headerMap.put("auth_token", authToken);
        return headerMap;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Only on RESULT_CANCELED is the gallery reloaded, using the token and locale current
            // at that time rather than headerMap.
            case REQUEST_RESULT_BROWSER:
                loadingView.setVisibility(View.GONE);
                if (resultCode == RESULT_CANCELED) {
                    String authToken = PrometheusApi.getInstance().getAuthorization();
                    String locale = PrometheusConfig.language;
                    loadAppGallery(authToken, locale);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a redirect deep link, the spinner is hidden when the user returns.
        if (status == STATUS_REDIRECTED) {
            loadingView.setVisibility(View.GONE);
        }
        // Because the flag is set in onCreate, the first onResume after a WeChat launch link
        // already closes the activity.
        if(mIsLaunchingWechat) {
            finish();
        }
    }

    /**
     * islaunch only picks the "true" or "false" string passed to buildPostData; the result follows
     * '?' on the QQ integration URL and is loaded as a GET with the given headers.
     */
    private void connectToQQ(String accessToken, boolean islaunch, String expierTime, String openId, Map<String, String> map) {
        String postData;
        if (islaunch) {
            postData = QQIntegrationHelper.buildPostData(accessToken, "true",
                    expierTime, openId);
        } else {
            postData = QQIntegrationHelper.buildPostData(accessToken, "false",
                    expierTime, openId);
        }

        String url = PrometheusConfig.appGalleryQQIntegration;
        StringBuilder builder = new StringBuilder(url);
        builder.append("?").append(postData);
        appWebView.loadUrl(builder.toString(), map);
    }

    /**
     * Hosts are checked in order, openInSafari, then launchThirdPartySDK, then appGellaryReload;
     * any other host, or no URI at all, leaves status unredirected.
     */
    private void navigateByHostSegment() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            MLog.d(TAG, "uri data is " + uri.toString());
            String host = uri.getHost();
            if (host == null) {
                return;
            }
            if (host.indexOf(HOST_SEGMENT_OPEN_IN_SAFARI) >= 0) {
                status = STATUS_REDIRECTED;
                // The target follows the "::>" separator in the URI.
                String[] parts = uri.toString().split("::>");
                if (parts.length > 1) {
                    String targetUrl = parts[1];
                    PrometheusUtils.redirectToLink(this, targetUrl);
                }
                // Finishes even when no target followed the separator.
                finish();
            } else if (host.indexOf(HOST_SEGMENT_LAUNCH_THIRD_PARTY_SDK) >= 0) {
                status = STATUS_REDIRECTED;
                String[] parts = uri.toString().split("::>");
                // A URI without '::>' gives an empty sdkInfo, which matches no SDK below.
                String sdkInfo = parts.length > 1 ? parts[1] : "";
                // An exact mobileqq starts QQ login, an exact revokemyfitnesspaltoken does
                // nothing, and any other value containing wechat goes on to the query check.
                if (sdkInfo.equals(URL_SEGMENT_LAUNCH_QQ_SDK)) {
                    QQIntegrationHelper.getInstance().startQQLogin(this);
                } else if (!sdkInfo.equals(URL_SEGMENT_LAUNCH_MYFITNESSPAL_SDK)) {
                    if (sdkInfo.contains(URL_SEGMENT_LAUNCH_WECHAT_SDK)) {
                        mIsLaunchingWechat = true;
                        String query = uri.getQuery();
                        // The query must start with url:=; what follows the prefix, e.g. abc from
                        // url:=abc, is passed to WechatSdk.
                        if (query != null && query.startsWith(URL_SEGMENT_LAUNCH_WECHAT_SDK_URL_PREFIX)) {
                            String url = query.substring(URL_SEGMENT_LAUNCH_WECHAT_SDK_URL_PREFIX.length());
                            WechatSdk.sharedInstance().jumpToBizProfile(url);
                        }
                    }
                }
            } else if (host.indexOf(HOST_SEGMENT_RELOAD) >= 0) {
                // A reload link simply closes this activity.
                finish();
            }
        }
    }

    /**
     * Called when a QQ login started from this screen completes, so connectToQQ runs with islaunch
     * false and the stored headers.
     */
    @Override
    public void doQQLoginComplete(String accessToken, String openId, String expiresIn) {
        connectToQQ(accessToken, false, expiresIn, openId, headerMap);
    }

}
