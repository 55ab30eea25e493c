/*
 * Opens the preferences file named by the second word, in private mode, and acts on the key in the
 * third; set also takes a type and a value from the fourth and fifth words and converts them in
 * put. Fewer than three words, or an unknown action or type, throw IllegalArgumentException.
 */
package com.obladex.prometheus.debug.commands;

import android.content.Context;
import android.content.SharedPreferences;

import com.obladex.prometheus.common.utils.MLog;

/**
 * Reads and writes shared preferences: "sp get NAME KEY", "sp remove NAME KEY" and
 * "sp set NAME KEY int|long|boolean|string VALUE".
 */
public class SpCommand implements Command {
    private static final String TAG = SpCommand.class.getSimpleName();

    @Override
    public void execute(Context context, String[] parameters) throws Exception {
        if (parameters.length < 3) {
            throw new IllegalArgumentException("Usage: sp get|remove|set NAME KEY [TYPE VALUE]");
        }
        SharedPreferences preferences = context.getSharedPreferences(parameters[1], Context.MODE_PRIVATE);
        String key = parameters[2];
        switch (parameters[0]) {
            case "get":
                // Read through getAll so that a value of any type can be shown; a missing key logs
                // null.
                MLog.i(TAG, parameters[1] + "." + key + " = " + preferences.getAll().get(key));
                break;
            case "remove":
                preferences.edit().remove(key).apply();
                break;
            case "set":
                if (parameters.length < 5) {
                    throw new IllegalArgumentException("Usage: sp set NAME KEY TYPE VALUE");
                }
                // apply writes in the background, so the log line can come before the value
                // reaches disk.
                put(preferences.edit(), key, parameters[3], parameters[4]).apply();
                MLog.i(TAG, parameters[1] + "." + key + " set to " + parameters[4]);
                break;
            default:
                throw new IllegalArgumentException("Unknown action " + parameters[0]);
        }
    }

    private static SharedPreferences.Editor put(SharedPreferences.Editor editor, String key, String type, String value) {
        switch (type) {
            case "int":
                return editor.putInt(key, Integer.parseInt(value));
            case "long":
                return editor.putLong(key, Long.parseLong(value));
            case "boolean":
                // Anything other than "true", in any letter case, is stored as false; a malformed
                // int or long throws NumberFormatException instead.
                return editor.putBoolean(key, Boolean.parseBoolean(value));
            case "string":
                return editor.putString(key, value);
            default:
                throw new IllegalArgumentException("Unknown type " + type);
        }
    }
}
