/*
 * Loads server endpoints and service keys once, in a static initializer, from the
 * production.properties asset, and publishes them as public static fields. It then derives the UI
 * language code from the default locale. Every key is read with getProperty, so a key absent from
 * the file leaves its field null. A missing asset fails a JUnit assertion during class
 * initialization, which surfaces as an ExceptionInInitializerError on first use. A null context
 * instead yields empty Properties and all-null fields. loadLanguage can be called again later to
 * recompute language for another locale.
 */
package com.obladex.prometheus.app;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;

import junit.framework.Assert;

public class PrometheusConfig {
    private static final String TAG = PrometheusConfig.class.getSimpleName();

    public static String language;
    public static String apiServer;
    public static String apiServerV1;
    /**
     * Not read from the properties file; it starts false.
     */
    public static boolean SKIP_SYNC_IN_LINKING_FLOW = false;

    public static String apiKey;
    public static String pubKey;
    public static String pubKey2;
    public static String flurryKey;
    public static String hockeyKey;
    public static String wechatAppId;
    public static String wechatOfficialAccountId;
    public static String weiboAppKey;
    public static String helpshiftApiKey;
    public static String helpshiftDomain;
    public static String helpshiftAppId;
    public static String sumologicLogSource;
    public static String parseAppId;
    public static String parseClientKey;
    public static String appGalleryHost;
    public static String appGalleryUrl;
    public static String runkeeperNotifyUrl;
    public static String mapmyfitnessNotifyUrl;
    public static String appGalleryQQIntegration;
    public static String helpdeskUrl;

    /**
     * isSupported matches this by substring, so the comma-separated text is never split into
     * separate codes.
     */
    private static String languagesSupport = "en,ar,de,es,fr,he,it,iw,ja,ko,ms,pt,ru,th,tr,zh";
    
    public static String developerUrlBase;
    public static String fakeAuthToken;
    public static String googlePlayPublicKey;
    
    public static String iapProductIdLapCounting;
    
    static {
        Properties serverProperties = getProperties(PrometheusApplication.getContext());
        
        // Always the empty string here; it is not one of the property keys.
        fakeAuthToken = "";
        
        apiServer = serverProperties.getProperty("API_SERVER");
        apiServerV1 = serverProperties.getProperty("API_SERVER_V1");
        apiKey = serverProperties.getProperty("API_KEY");
        pubKey = serverProperties.getProperty("PUB_KEY");
        pubKey2 = serverProperties.getProperty("PUB_KEY_2");
        flurryKey = serverProperties.getProperty("FLURRY_KEY");
        hockeyKey = serverProperties.getProperty("HOCKEYAPP_KEY");
        wechatAppId = serverProperties.getProperty("WECHAT_APPID");
        wechatOfficialAccountId = serverProperties.getProperty("WECHAT_OFFICIAL_ACCOUNT_ID");
        weiboAppKey = serverProperties.getProperty("WEIBO_APP_KEY");
        helpshiftApiKey = serverProperties.getProperty("HELPSHIFT_API_KEY");
        helpshiftDomain = serverProperties.getProperty("HELPSHIFT_DOMAIN");
        helpshiftAppId = serverProperties.getProperty("HELPSHIFT_APP_ID");
        sumologicLogSource = serverProperties.getProperty("SUMOLOGIC_LOG_SOURCE");
        parseAppId = serverProperties.getProperty("PARSE_APP_ID");
        parseClientKey = serverProperties.getProperty("PARSE_CLIENT_KEY");
        appGalleryHost = serverProperties.getProperty("APPGALLERY_HOST");
        appGalleryUrl = serverProperties.getProperty("APPGALLERY_URL");
        
        runkeeperNotifyUrl = serverProperties.getProperty("RUNKEEPER");
        mapmyfitnessNotifyUrl = serverProperties.getProperty("MAPMYFITNESS");
        appGalleryQQIntegration = serverProperties.getProperty("APPGALLERY_QQ_INTEGRATION_URI");
        helpdeskUrl = serverProperties.getProperty("HELPDESK_URL");
        developerUrlBase = serverProperties.getProperty("DEVELOPER_URL_BASE");
        googlePlayPublicKey = serverProperties.getProperty("GOOGLE_PLAY_PUBLIC_KEY");
        iapProductIdLapCounting = serverProperties.getProperty("PRODUCT_ID_LAP_COUNTING");
        
        loadLanguage(Locale.getDefault());
    }

    public static Properties getProperties(Context context){
        Properties properties = new Properties();
    	if (context != null) {
            String filePath = "production.properties";

            BufferedReader inputStreamReader = null;
            try {
                inputStreamReader = new BufferedReader(new InputStreamReader(
                        context.getAssets().open(filePath),"UTF-8"));
                properties.load(inputStreamReader);
            } catch (IOException e) {
                // assertTrue with false throws AssertionFailedError. An unreadable asset therefore
                // propagates out of the static initializer instead of returning empty properties.
                Assert.assertTrue("Cannot load configurations file!", false);
            } finally {
                // The finally block releases the asset stream whether or not load succeeded, and a
                // failure while closing is ignored.
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException ignored) {
                    }
                }
            }

    	}
        return properties;
    }

    public static boolean isSupported(String localLanguage) {
        return languagesSupport.contains(localLanguage);
    }
    
    /**
     * Maps a locale to the code stored in language. Unsupported languages become "en", and Chinese
     * is split by country. Examples: fr_FR gives "fr", zh_CN gives "zh-hans", zh_TW gives
     * "zh-hant", zh_HK gives "en", and a language absent from the list gives "en".
     */
    public static void loadLanguage(Locale locale){
        String localLanguage = locale.getLanguage().toLowerCase(locale);
        if (!isSupported(localLanguage)) localLanguage = "en";
        else {
            if (localLanguage.equals("zh")) {
                String country = locale.getCountry().toLowerCase(locale);
                if (country.equals("cn")) {
                    localLanguage = "zh-hans";
                } else if (country.equals("tw")) {
                    localLanguage = "zh-hant";
                } else {
                    localLanguage = "en";
                }
            }
        }

        language = localLanguage;
    }
}
