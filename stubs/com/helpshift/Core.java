// A stand-in for Helpshift's Core (a support desk service, not here): it keeps the install
// details and the user it is given; nothing is sent.
package com.helpshift;

import android.app.Application;

public class Core {

    private static Object sApiProvider;
    private static String sDomain;
    private static String sAppId;
    private static String sUserName;
    private static String sUserEmail;

    public static void init(Object apiProvider) {
        sApiProvider = apiProvider;
    }

    public static void install(Application application, String apiKey, String domain, String appId) {
        sDomain = domain;
        sAppId = appId;
    }

    public static void setNameAndEmail(String name, String email) {
        sUserName = name;
        sUserEmail = email;
    }
}
