/*
 * Loads link-service settings once, the first time this class is used: the static initializer
 * reads a properties asset through the application context into public static fields, then picks a
 * language code from the device locale. Other classes read these fields directly, so each one
 * holds whatever the asset contained, or null for a key the asset lacks.
 */
package com.obladex.prometheus.link;

import android.content.Context;

import com.obladex.prometheus.app.PrometheusApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.Properties;

import junit.framework.Assert;

public class LinkConfig {

    private static final String TAG = LinkConfig.class.getSimpleName();

    public static String apiFlagshipServer;

    public static String apiKey;

    public static String linkApiServer;

    public static String linkApiKey;

    public static String pubKey;

    public static String pubKey2;

    public static String language;

    private static String languagesSupport = "en,ar,de,es,fr,he,it,iw,ja,ko,ms,pt,ru,th,tr,zh";

    static {
        // If the application context is null, getProperties returns an empty Properties object and
        // every field set below becomes null.
        Properties config = getProperties(PrometheusApplication.getContext());
        apiFlagshipServer = config.getProperty("API_SERVER_FLAGSHIP");
        apiKey = config.getProperty("API_KEY");
        linkApiServer = config.getProperty("LINK_API_SERVER");
        linkApiKey = config.getProperty("LINK_API_KEY");
        pubKey = config.getProperty("PUB_KEY");
        pubKey2 = config.getProperty("PUB_KEY_2");
        loadLanguage(Locale.getDefault());
    }

    /**
     * Opens the asset, reads it as UTF-8 and closes the stream in every case; an IOException ends
     * in a JUnit assertion failure instead of returning a partly filled result.
     */
    public static Properties getProperties(Context context) {
        Properties properties = new Properties();
        String configFileName = "production.properties";

        if (context != null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(configFileName);
                BufferedReader rd = new BufferedReader(new InputStreamReader(in,
                        "UTF-8"));
                properties.load(rd);
            } catch (IOException e) {
                Assert.assertTrue("Cannot load configurations file!", false);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return properties;
    }

    /**
     * Tests for a substring of the comma-separated list, so a code such as "fr" passes.
     */
    public static boolean isSupported(String localLanguage) {
        return languagesSupport.contains(localLanguage);
    }

    /**
     * Stores its result in the language field, and any language not in the list falls back to
     * "en".
     */
    public static void loadLanguage(Locale locale) {
        String localLanguage = locale.getLanguage().toLowerCase(locale);
        if (!isSupported(localLanguage)) {
            localLanguage = "en"; // English is the default language
        }
        else if (localLanguage.equals("zh")) {
            String country = locale.getCountry().toLowerCase(locale);
            if (country.equals("cn")) {
                localLanguage = "zh-hans";
            } else if (country.equals("tw")) {
                localLanguage = "zh-hant";
            } else {
                localLanguage = "en"; // default
            }
        }
        language = localLanguage;
    }
}
