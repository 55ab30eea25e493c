/*
 * Sends a support ticket to the help desk as an AsyncTask. A progress alert is shown first; then
 * the background step builds a form-encoded POST body from the ticket type, the email and a
 * description assembled from the current user and device, and sends it. The result is true only if
 * the body was written and the whole response read without an exception. onPostExecute dismisses
 * the progress alert and then either confirms and notifies the listener or shows an error chosen
 * by network availability. As an AsyncTask, each instance can be executed only once.
 */
package com.obladex.prometheus.ui.ticket;

import android.content.Context;
import android.os.AsyncTask;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.app.PrometheusConfig;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.DeviceUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.DeviceManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TicketRequest extends AsyncTask<Void, Void, Boolean> {
    private static final String TAG = TicketRequest.class.getSimpleName();

    private static final int READER_BUFFER_SIZE = 8192;

    /**
     * Ticket type codes. getTicketTypeDesc maps each one to the label used in the subject, the
     * tags and the description.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_WTF = 1;
    public static final int TYPE_SYNC = 2;
    public static final int TYPE_LINK = 3;
    public static final int TYPE_OTA = 4;
    public static final int TYPE_TSG = 5;
    public static final int TYPE_DSN = 6;

    /**
     * Source-only marker for int parameters that carry one of the TYPE_ codes; it is discarded at
     * compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TicketType {
    }

    /**
     * This is the only way to build an instance, because the constructor is private. Nothing is
     * sent until execute is called.
     */
    public static TicketRequest createTicketRequest(Context context,
                                                    @TicketType final int ticketType,
                                                    final String email,
                                                    final String problemTitle,
                                                    final String problemDesc,
                                                    final OnTicketSubmitListener onTicketSubmitListener) {
        return new TicketRequest(context, email, ticketType, problemTitle, problemDesc, onTicketSubmitListener);
    }

    private Context mContext;
    private String mEmail;
    private int mTicketType;
    private String mProblemTitle;
    private String mProblemDesc;
    private OnTicketSubmitListener mOnTicketSubmitListener;

    private TicketRequest(Context context,
                          final String email,
                          @TicketType final int ticketId,
                          final String problemTitle,
                          final String problemDesc,
                          final OnTicketSubmitListener onTicketSubmitListener) {
        this.mContext = context;
        this.mEmail = email;
        this.mTicketType = ticketId;
        this.mProblemTitle = problemTitle;
        this.mProblemDesc = problemDesc;
        this.mOnTicketSubmitListener = onTicketSubmitListener;
    }

    @Override
    protected void onPreExecute() {
        DialogDisplayer.alertProgress(R.string.sending);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // Example: for TYPE_SYNC the body starts with "subject=Error code name:Syncing" and
            // ends with "set_tags=android,Syncing", with the description and email pairs between
            // them, all joined by &.
            final String tag = getTicketTypeDesc(mTicketType);
            final String reqSubject = "subject=Error code name:" + tag;
            // The description and email are percent-encoded as UTF-8, so newlines and symbols in
            // them survive the form body.
            final String reqDesc = "description=" + URLEncoder.encode(getDescBody(), "UTF-8");
            final String dir = "/requests/mobile_api/create.json";
            // String.valueOf turns a null email into the text "null" instead of throwing.
            final String reqEmail = "email=" + URLEncoder.encode(String.valueOf(mEmail), "UTF-8");
            final String reqTag = "set_tags=android," + tag;
            final String reqContent = reqSubject + "&" + reqDesc + "&" + reqEmail + "&" + reqTag;
            final String requestUrl = PrometheusConfig.helpdeskUrl + dir;

            URL url = new URL(requestUrl);

            MLog.d(TAG, "Sending Request " + url.toExternalForm());

            // Open connection
            HttpURLConnection connection;
            connection = (HttpURLConnection) url.openConnection();
            // The inner try ensures disconnect runs whether sending or reading succeeds or throws.
            try {
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.addRequestProperty("X-Zendesk-Mobile-API", "1.0");
                connection.setUseCaches(false);
                connection.setDoInput(true);
                connection.setDoOutput(true);

                //Send request
                OutputStreamWriter out = new OutputStreamWriter(
                        connection.getOutputStream());
                // The writer is closed before the response is requested, which completes the
                // request body.
                try {
                    out.write(reqContent);
                } finally {
                    out.close();
                }

                //Get Response
                InputStreamReader inputStreamReader = new InputStreamReader(connection.getInputStream());
                BufferedReader bufferReader = new BufferedReader(inputStreamReader, READER_BUFFER_SIZE);
                try {
                    String text = null;
                    // The response is read to the end and only logged; its content does not affect
                    // the result.
                    while ((text = bufferReader.readLine()) != null) {
                        MLog.d(TAG, text);
                    }
                } finally {
                    bufferReader.close();
                }

                // Reached only after writing and reading finish. getInputStream throws for an HTTP
                // error status, so a rejected request goes to the catch and yields false.
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, from a malformed URL to a network error, is logged and turned into
            // false.
            MLog.e(TAG, "Error while, submit request", e);
        }

        return false;
    }

    /**
     * The "UNKNOWN" fallback covers TYPE_UNKNOWN and any code not listed in the switch.
     */
    private String getTicketTypeDesc(@TicketType final int ticketType) {
        String tag = "UNKNOWN";
        switch (ticketType) {
            case TYPE_WTF:
                tag = "WTF";
                break;
            case TYPE_OTA:
                tag = "OTA";
                break;
            case TYPE_LINK:
                tag = "Linking";
                break;
            case TYPE_SYNC:
                tag = "Syncing";
                break;
            case TYPE_TSG:
                tag = "Troubleshooting";
                break;
            case TYPE_DSN:
                tag = "Duplicated Serial Number";
                break;
        }
        return tag;
    }

    /**
     * Builds the ticket text from three blocks, any of which may be empty. The top block depends
     * on type: the raw description for TYPE_DSN, the title and description for TYPE_TSG, and
     * nothing otherwise. The user block appears when User.getCurrentUser returns one, and the
     * device block when a current device exists. With another type, no user and no device, the
     * result is an empty string.
     */
    private String getDescBody() {
        User user = User.getCurrentUser();
        StringBuffer topInfo = new StringBuffer();
        if (mTicketType == TYPE_DSN) {
            topInfo.append("\n" + mProblemDesc + "\n");
        } else if (mTicketType == TYPE_TSG) {
            topInfo.append("\nTroubleShooting Info:\n");
            topInfo.append("User filled problem title: " + mProblemTitle + "\n");
            topInfo.append("User filled problem description: " + mProblemDesc + "\n");
        }

        StringBuilder userInfo = new StringBuilder();
        if (user != null) {
            userInfo.append("\n\n_____________\n")
                    .append("User Info: \n")
                    .append("Email: " + user.getEmail() + "\n")
                    .append("User Id: " + user.getUserId() + "\n")
                    .append("Problem reason: " + getTicketTypeDesc(mTicketType) + "\n")
                    .append("System Name: Android\n")
                    .append("System Version: " + PrometheusBuild.ANDROID_VERSION + "\n")
                    .append("Phone Manufacturer: " + PrometheusBuild.PHONE_MANUFACTURER + "\n")
                    .append("Phone Model: " + PrometheusBuild.PHONE_MODEL + "\n")
                    .append("App Version: " + PrometheusBuild.APP_VERSION + "\n")
                    .append("Server Type:PRODUCTION SERVER\n")
                    .append("Language code: " + Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry() + "\n");
        }

        StringBuilder deviceInfo = new StringBuilder();
        Device device = DeviceManager.getInstance().getCurrentDevice();
        if (device != null) {
            // Both sync timestamps are formatted with this pattern and the current timezone
            // offset.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            deviceInfo.append("\n\n_____________\n").append("Device Info:\n")
                    .append("SN: " + device.getSerialNumber() + "\n")
                    .append("Device Type: " + DeviceUtils.getDeviceTypeName(device.getSerialNumber()) + "\n")
                    .append("Firmware Version: " + device.getFirmwareRevisionString() + "\n")
                    .append("Battery Level: " + device.getBatteryLevel() + "\n")
                    .append("Last Sync Time:" + DateUtil.convertTimestampDateStringWithFormat(device.getLastSyncedTime(), DateUtil.getCurrentTimezoneOffset(), df) + "\n")
                    .append("Last Successful Synced Time:" + DateUtil.convertTimestampDateStringWithFormat(device.getLastSuccessfulSyncedTime(), DateUtil.getCurrentTimezoneOffset(), df) + "\n")
                    .append("Timezone:" + DateUtil.getTimezoneStringFromTimezoneOffset(DateUtil.getCurrentTimezoneOffset()) + "\n");
        }

        String detail = topInfo.toString() + userInfo.toString() + deviceInfo.toString();
        return detail;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The progress alert from onPreExecute is dismissed first, whatever the outcome.
        DialogDisplayer.dismissAlert();

        // A null result is treated as failure instead of failing on unboxing.
        if (result != null && result) {
            // A duplicated serial number ticket skips the confirmation dialog and notifies the
            // listener at once. Other types notify only after the user taps OK.
            if (mTicketType == TYPE_DSN) {
                if (mOnTicketSubmitListener != null) {
                    mOnTicketSubmitListener.onTicketSubmitted();
                }
            } else {
                DialogDisplayer.displayDialog(R.string.message_sent, R.string.get_back_shortly, new String[]{mContext.getString(android.R.string.ok)}, new DialogDisplayer.OnButtonClickListener() {
                    @Override
                    public void onNeutralButtonClick() {
                        if (mOnTicketSubmitListener != null) {
                            mOnTicketSubmitListener.onTicketSubmitted();
                        }
                    }
                });
            }
        } else {
            // On failure the listener is never called. The message depends on whether the network
            // is available now, which separates an offline phone from a server or other error.
            if (PrometheusUtils.isNetworkAvailable()) {
                DialogDisplayer.displayDialog(R.string.error, R.string.error_unexpected, new String[]{mContext.getString(android.R.string.ok)}, null);
            } else {
                DialogDisplayer.alertNetworkError();
            }
        }
    }

    /**
     * Called only after a successful submit, on the UI thread, since onPostExecute and dialog
     * clicks run there.
     */
    public interface OnTicketSubmitListener {
        void onTicketSubmitted();
    }
}
