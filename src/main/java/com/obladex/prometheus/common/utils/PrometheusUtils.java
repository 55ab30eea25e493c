/*
 * Static helpers shared by the screens and services, covering network checks, formatted and
 * spanned text, error strings, sync-time text, logout, view sizing, and image download and
 * encoding. The shared Gson writes and reads only @Expose fields and is the serializer
 * FactorManager and GlobalStatsManager use for their preference JSON. TODAY and
 * CURRENT_TIMEZONE_OFFSET are global mutable state: they are set when the class loads and change
 * only through resetTheCurrentDayValues. Apart from those two fields and the reminder flag in
 * preferences, the methods are independent of each other.
 */
package com.obladex.prometheus.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obladex.prometheus.api.core.PrometheusApi;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.model.DayRange;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.ui.LauncherActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class PrometheusUtils {

    private static final String TAG = "PrometheusUtils";

    /**
     * The Google Fit reminder flag is kept in its own "shared_ref" preference file, apart from the
     * "factors" file.
     */
    private static final String PREF_NAME = "shared_ref";
    private static final String KEY_GOOGLE_FIT_REMINDER = "need_display_google_fit_reminder";

    /**
     * Serializes only the fields marked with @Expose.
     */
    public static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * The local day the app is on and its zone offset in seconds; resetTheCurrentDayValues moves
     * them on when a new day starts.
     */
    public static DayRange TODAY;
    public static int CURRENT_TIMEZONE_OFFSET;

    static {
        // Running this on class load means TODAY is never null when first read.
        resetTheCurrentDayValues();
    }

    public static void resetTheCurrentDayValues() {
        // Both values come from the clock and zone at call time and stay as they are until this
        // method runs again.
        TODAY = DateUtil.getTimeIntervalSince1970(Calendar.getInstance());
        CURRENT_TIMEZONE_OFFSET = DateUtil.getCurrentTimezoneOffset();
    }

    public static boolean isNetworkAvailable() {
        // A missing system service is handled like having no network.
        ConnectivityManager manager = (ConnectivityManager) PrometheusApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network; a network that exists but
        // is not connected also counts as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Tells the user when there is no network to sync with.
     */
    public static boolean networkCheckForSyncing(Context context) {
        if (isNetworkAvailable()) {
            return true;
        }
        // Only the failure path shows UI, so callers just stop their sync when this returns false.
        DialogUtils.alertNetworkError(context);
        return false;
    }

    /**
     * The device's alias, or the name of its type when it has none.
     */
    public static String getCurrentDeviceName(Context context, Pedometer pedometer) {
        // TextUtils.isEmpty treats null and "" alike, so a blank alias also falls back to the type
        // name taken from the serial number.
        if (!TextUtils.isEmpty(pedometer.getDeviceAlias())) {
            return pedometer.getDeviceAlias();
        }
        return DeviceUtils.getDeviceTypeName(pedometer.getSerialNumberString());
    }

    public static void appendSpannable(SpannableStringBuilder builder, CharSequence text, Object span) {
        // start is the length before appending, so the span covers exactly the new text;
        // EXCLUSIVE_EXCLUSIVE keeps text appended later outside it.
        int start = builder.length();
        builder.append(text);
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Puts the values in the template's format places. Values longer than maxValueLength (when
     * positive) are cut and end in an ellipsis; upperCase capitalizes them.
     */
    public static String getFormatCharacters(String template, String[] values, boolean upperCase, int maxValueLength) {
        Object[] args = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            // A null value becomes "" so the formatted text never shows "null".
            String value = values[i] == null ? "" : values[i];
            // For example, maxValueLength 5 turns "Breakfast" into "Break…"; zero or a negative
            // limit leaves values whole. The ellipsis is added after the cut, so the result is one
            // character longer than the limit.
            if (maxValueLength > 0 && value.length() > maxValueLength) {
                value = value.substring(0, maxValueLength) + "\u2026";
            }
            // Upper-casing happens after the cut and uses the default locale.
            args[i] = upperCase ? value.toUpperCase() : value;
        }
        // String.format ignores extra values but throws when the template has more placeholders
        // than there are values.
        return String.format(template, args);
    }

    /**
     * Puts the values in the template's format places and gives value i the span spans[i] when
     * spans are given.
     */
    public static SpannableStringBuilder buildTextSpans(String template, String[] values, Object[] spans) {
        // When spans are given, no value may be null, because each value is searched for in the
        // finished text.
        SpannableStringBuilder builder = new SpannableStringBuilder(String.format(template, (Object[]) values));
        if (spans != null) {
            String text = builder.toString();
            // from moves past each match, so equal values in order get successive occurrences: "%s
            // of %s" with {"5","5"} gives "5 of 5", with spans on offsets 0–1 and 5–6.
            int from = 0;
            // Spans beyond the number of values, or values beyond the number of spans, are left
            // alone.
            for (int i = 0; i < values.length && i < spans.length; i++) {
                int start = text.indexOf(values[i], from);
                // A value not found after from gets no span and leaves from unchanged, which
                // happens when positional placeholders put a later value first or a format flag
                // changes the text.
                if (start < 0) {
                    continue;
                }
                from = start + values[i].length();
                builder.setSpan(spans[i], start, from, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * A sleep duration in minutes as shown on the cards, e.g. 450 gives "7h 30m".
     */
    public static String getSleepTime(int minutes) {
        return DateUtil.convertMinutesToHoursAndMinutesWithUnit(minutes);
    }

    public static void redirectToLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets this start from a non-activity context; when no app can open the URI,
        // startActivity throws ActivityNotFoundException, which is not caught here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String parsingVolleyError(VolleyError error) {
        if (error == null) {
            return "unknown error";
        }
        // A server reply wins: its status code and the raw body decoded with the platform charset,
        // for example "status 404 Not found".
        if (error.networkResponse != null) {
            String body = error.networkResponse.data == null ? "" : new String(error.networkResponse.data);
            return "status " + error.networkResponse.statusCode + " " + body;
        }
        // Without a reply the message is used, or the error's own toString when it has no message.
        return String.valueOf(error.getMessage() != null ? error.getMessage() : error.toString());
    }

    public static String parsingShineRequestError(ShineRequestError error) {
        // The parsed server message is preferred; otherwise the error is read as a VolleyError,
        // and null gives "unknown error".
        if (error != null && error.errorMessage != null) {
            return "status " + error.errorMessage.getStatus() + " " + error.errorMessage.getMessage();
        }
        return parsingVolleyError(error);
    }

    public static void setTextCursorToTheEnd(EditText editText) {
        // Selecting at the text's length puts the cursor after the last character.
        editText.setSelection(editText.getText().length());
    }

    public static String getLastSyncedTimeString(Device device, Context context) {
        return getSyncedTimeString(device.getLastSyncedTime());
    }

    public static String getStandaloneLastSyncedTimeString(Profile profile, Context context) {
        return getSyncedTimeString(profile.getStandaloneLastSyncTime());
    }

    /**
     * "5 minutes ago" and the like; "-" when never synced.
     */
    private static String getSyncedTimeString(long timeInSeconds) {
        // Zero or negative times are taken to mean the device never synced.
        if (timeInSeconds <= 0) {
            return "-";
        }
        // Seconds are scaled to milliseconds; with MINUTE_IN_MILLIS as the finest unit the text
        // never counts seconds.
        return DateUtils.getRelativeTimeSpanString(timeInSeconds * 1000, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static boolean needDisplayGoogleFitReminderDialog() {
        // The default is true, so the reminder is due until false is saved through
        // updateGoogleFitReminderDisplayState.
        return SharedPreferencesUtils.sharedInstance().getBoolean(PREF_NAME, KEY_GOOGLE_FIT_REMINDER, true);
    }

    public static void updateGoogleFitReminderDisplayState(boolean needDisplay) {
        SharedPreferencesUtils.sharedInstance().saveBoolean(PREF_NAME, KEY_GOOGLE_FIT_REMINDER, needDisplay);
    }

    /**
     * Drops the account's local data and token and starts the app again from the launcher, which
     * then shows the intro.
     */
    public static void logout(Activity activity) {
        MLog.i(TAG, "logout");
        // The database, the API token and the cached home data are cleared before the launcher
        // starts, so it finds no signed-in account.
        DatabaseHelper.getHelper().resetDatabase();
        PrometheusApi.getInstance().setAuthorization(null);
        HomeDataLoader.getInstance().clearLocal();
        Intent intent = new Intent(activity, LauncherActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the task, so Back cannot
        // return to signed-in screens; finish also ends the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        // With no view given the focused view is used; with neither, nothing happens.
        if (view == null) {
            view = activity.getCurrentFocus();
        }
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token tells the input method which window's keyboard to hide.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // This is the default display's full width in pixels, not the width of any view.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static float convertDpToPx(Context context, float dp) {
        // For example, 16 dp at density 2.0 gives 32.0 px; the result is not rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * A full-width divider line one pixel high.
     */
    public static View getHorizontalLineView(Context context) {
        View line = new View(context);
        // The height 1 is in raw pixels, so the line stays one pixel thick on every density.
        line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        line.setBackgroundColor(Color.LTGRAY);
        return line;
    }

    /**
     * Downloads and decodes an image; null when that fails.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            // The download blocks the calling thread; on the main thread Android throws
            // NetworkOnMainThreadException, which the catch turns into null.
            HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                // decodeStream returns null for data it cannot decode, so null also covers a
                // download that is not an image.
                return BitmapFactory.decodeStream(input);
            } finally {
                // The stream is closed after decoding even when decoding throws.
                input.close();
            }
        } catch (Exception e) {
            MLog.e(TAG, "getBitmapFromURL failed: " + e);
            return null;
        }
    }

    public static String Bitmap2StringBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent pixels lose their transparency; NO_WRAP gives
        // one line with no line breaks.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Details of the app, phone and device for support mails.
     */
    public static String buildDetailInfo(Device device) {
        StringBuilder info = new StringBuilder()
                .append("App Version: ").append(PrometheusBuild.APP_VERSION_WITH_BUILD_NUMBER).append('\n')
                .append("Phone: ").append(android.os.Build.MANUFACTURER).append(' ').append(android.os.Build.MODEL).append('\n')
                .append("Android: ").append(android.os.Build.VERSION.RELEASE).append('\n');
        // Without a device only the app and phone lines are written; every line ends in a newline.
        if (device != null) {
            info.append("SN: ").append(device.getSerialNumber()).append('\n')
                    .append("Device Type: ").append(DeviceUtils.getDeviceTypeName(device.getSerialNumber())).append('\n')
                    .append("Firmware Version: ").append(device.getFirmwareRevisionString()).append('\n')
                    .append("Battery Level: ").append(device.getBatteryLevel()).append('\n');
        }
        return info.toString();
    }
}
