// A stand-in for Helpshift's Support (a support desk service, not here): the FAQ and conversation
// screens are plain dialogs showing what the request carries.
package com.helpshift.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Arrays;
import java.util.Map;

public class Support {

    private static final Support sInstance = new Support();
    private static HSCallable sMetadataCallback;

    public static Support getInstance() {
        return sInstance;
    }

    public static void setMetadataCallback(HSCallable callback) {
        sMetadataCallback = callback;
    }

    /**
     * Offers "Contact us" unless the config turns it off.
     */
    public static void showFAQs(final Activity activity, final Map<String, Object> config) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("FAQs")
                .setMessage("Frequently asked questions")
                .setNegativeButton(android.R.string.ok, null);
        if (config.get("enableContactUs") != EnableContactUs.NEVER) {
            builder.setPositiveButton("Contact us", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showConversation(activity, config);
                }
            });
        }
        builder.show();
    }

    /**
     * Shows the metadata the new conversation would carry.
     */
    public static void showConversation(Activity activity, Map<String, Object> config) {
        StringBuilder message = new StringBuilder("New conversation");
        if (sMetadataCallback != null) {
            for (Map.Entry<String, Object> entry : sMetadataCallback.call().entrySet()) {
                Object value = entry.getValue();
                message.append('\n').append(entry.getKey()).append(": ")
                        .append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle("Contact us")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Only NEVER exists here. Helpshift's enum also has ALWAYS and AFTER_VIEWING_FAQS, and this
     * stub offers "Contact us" at once for any value other than NEVER.
     */
    public enum EnableContactUs {
        NEVER
    }
}
