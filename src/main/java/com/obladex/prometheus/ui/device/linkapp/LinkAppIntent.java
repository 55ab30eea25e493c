package com.obladex.prometheus.ui.device.linkapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents for the companion Link app, which maps the device's button to phone actions.
 */
public class LinkAppIntent {
    private static final String LINK_APP_PACKAGE = "com.obladex.link";

    /**
     * Opens the Link app when it is installed, or else its store listing, on the web when no store
     * app is there.
     */
    public static void openOrGotoMarket(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(LINK_APP_PACKAGE);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            try {
                context.startActivity(getMarketIntent());
            } catch (ActivityNotFoundException e) {
                context.startActivity(getHttpsIntent());
            }
        }
    }

    public static Intent getMarketIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + LINK_APP_PACKAGE));
    }

    public static Intent getHttpsIntent() {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + LINK_APP_PACKAGE));
    }
}
