/*
 * Listens for device shakes and, when the user confirms a feedback alert, captures the current
 * window as a bitmap and opens an email chooser carrying that image and a block of user and device
 * details. getInstance hands out one shared instance, and initShakeFeedbackService must run before
 * stop or any button click, since it stores the context and creates the detector. A shake shows
 * the alert, the alert reports back to onClick, onClick copies the screen on the calling thread
 * and passes the bitmap to a background task, and that task writes a JPEG and builds the send
 * intent, taking its body text from buildDetailInfo.
 */
package com.obladex.prometheus.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.common.ShakeDetector;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.model.User;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ShakeFeedbackService implements ShineDialogBuilder.OnClickOnShineDialog{

    private static ShakeFeedbackService sharedService;

    /**
     * Creates the single instance on first use; synchronized so two first calls at once still
     * produce only one.
     */
    public static synchronized ShakeFeedbackService getInstance() {

        if(sharedService == null) {
            sharedService = new ShakeFeedbackService();
        }

        return sharedService;
    }

    private Context context;
    private ShakeDetector shakeDetector;

    /**
     * Each call creates and starts a new detector and replaces the stored one, so stop only
     * reaches the most recent detector.
     */
    public void initShakeFeedbackService(Context context) {
        this.context = context;

        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        shakeDetector  = new ShakeDetector(new ShakeDetector.Listener() {
                @Override
                public void hearShake() {
                    Resources resource = context.getResources();
                    // onClick treats whichButton 1 as the confirm choice, which matches the OK
                    // title at index 1 here.
                    final String[] btnTitles = new String[] {resource.getString(android.R.string.cancel),resource.getString(android.R.string.ok)};

                    // Skips the alert while any dialog is already showing, so repeated shakes do
                    // not stack alerts.
                    if(!DialogUtils.isShowingDialog()) {
                        DialogUtils.alert(context, resource.getString(R.string.alert_feedback_title), null, btnTitles,
                                ShakeFeedbackService.this);
                    }
                }
            });

        shakeDetector.start(sensorManager);
    }

    /**
     * Needs initShakeFeedbackService to have run first, or shakeDetector is still null.
     */
    public void stop(){
        shakeDetector.stop();
    }

    @Override
    public void onClick(TextView dialog, int whichButton, int clickKey) {
        // The alert is dismissed for every button; only button 1 goes on to take a screenshot.
        DialogUtils.dismissAlert();
        if(whichButton == 1) {
            // The context stored at init must be an Activity for this cast to succeed.
            View view = ((Activity) context).getWindow().getDecorView();
            View rootView = view.getRootView();
            rootView.setDrawingCacheEnabled(true);
            // Copies the drawing cache into a new bitmap before the cache is switched off, because
            // disabling the cache can release the bitmap it returned.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
            rootView.setDrawingCacheEnabled(false);

            // The thread pool executor keeps the file write and intent building off the UI thread
            // and lets it run alongside other AsyncTasks.
            new ScreenShootTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
        }
    }

    private class ScreenShootTask extends AsyncTask<Bitmap,Void,Void> {

        private String mPath;

        public ScreenShootTask() {
            // The path is fixed, so each capture overwrites the previous screenshot file.
            mPath = Environment.getExternalStorageDirectory().toString() + "/shine/" + "screenshoot.jpg";
        }

        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            OutputStream fout = null;
            File imageFile = new File(mPath);

            try {
                fout = new FileOutputStream(imageFile);
                // JPEG at quality 90; if opening or writing fails the error is only logged and the
                // intent below is still built from the same path.
                bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 90, fout);
                fout.flush();
                fout.close();

            } catch (FileNotFoundException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            emailIntent.setType("vnd.android.cursor.dir/email");

            String to[] = {"bugs@feedback.example","ux@feedback.example","sw-android@feedback.example","sw-cn-flagship@feedback.example","sw-flagship-android@feedback.example"};

            emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            // Attaches the image through a file URI built from the same path the bitmap was
            // written to.
            emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mPath));

            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "[Flagship Android] ");
            emailIntent.putExtra(Intent.EXTRA_TEXT, buildDetailInfo());

            ShakeFeedbackService.this.context.startActivity(Intent.createChooser(emailIntent, ShakeFeedbackService.this.context.getResources().getString(R.string.send_email)));

            return null;
        }
    }

    /**
     * Uses placeholder text for email and user id when no user is logged in; the server type line
     * is always the same literal.
     */
    private String buildDetailInfo() {
        User user = User.getCurrentUser();

        String email = "Un login user email";
        String userId = "Un login user id";

        if (user != null) {
            email = user.getEmail();
            userId = user.getUserId();
        }

        String message = String.format("\n\n_____________\nEmail: %s\nUserID: %s\nDevice name: %s\nSystem name: Android\nSystem version: %s\nModel: %s\nVer. %s\nServer type: %s",
                email,
                userId,
                PrometheusBuild.PHONE_MANUFACTURER,
                PrometheusBuild.ANDROID_VERSION,
                PrometheusBuild.PHONE_MODEL,
                PrometheusBuild.APP_VERSION_WITH_BUILD_NUMBER,
                "PRODUCTION SERVER");

        return message;
    }
}
