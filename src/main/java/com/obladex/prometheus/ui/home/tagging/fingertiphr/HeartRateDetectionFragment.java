/*
 * Runs one pulse measurement through two loops that share the activity's PulsarDetection. Camera
 * frames arrive through onFrame, which returns to the tutorial on a non-red frame and otherwise
 * feeds the sample to the detector and posts progress and ECG points to the views. A Timer task,
 * started in onResume and cancelled in onPause, runs every 250 ms. Each tick it asks the detector
 * for a status and a pulse, sends the user to the tutorial on certain error codes, switches from
 * detection to analysis on status 20, shows the pulse, and on status 10 hands a session to
 * gotoResult once.
 */
package com.obladex.prometheus.ui.home.tagging.fingertiphr;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evlaria.algorithm.heartrate.PulsarDetection;
import com.evlaria.algorithm.heartrate.Sample;
import com.evlaria.algorithm.heartrate.camera.RgbaFrame;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.widget.EcgView;
import com.obladex.prometheus.common.widget.LineProgressBar;
import com.obladex.prometheus.model.HeartRateSession;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class HeartRateDetectionFragment extends Fragment implements HeartRateDetectionActivity.OnFrameListener {
    private static final String TAG = "HeartRateDetectionFragment";

    private static final int UPDATE_PERIOD = 250;
    private static final float SCALE_HEART_RATE_IMG = 0.193f;
    private static final int DURATION_HEART_RATE_SCALE = 200;
    private static final int DURATION_HEART_RATE_TRANSLATION = 200;

    /**
     * mCurrentMode only moves forward, from MODE_DETECTION to MODE_ANALYZE or straight to
     * MODE_FINISH; setDetectionMode is the only reset.
     */
    private static final int MODE_DETECTION = 1;
    private static final int MODE_ANALYZE = 2;
    private static final int MODE_FINISH = 3;
    /**
     * Number of ECG updates that plot a flat midpoint before real red means are plotted.
     */
    private static final int FAKE_MIDPOINT_DELAY = 30;

    @Bind(R.id.img_heart)
    ImageView mHeartImg;
    @Bind(R.id.tv_heart_rate)
    TextView mHeartRateTv;
    @Bind(R.id.ecg_view)
    EcgView mEcgView;
    @Bind(R.id.progress)
    LineProgressBar mProgressBar;
    @Bind(R.id.tv_action)
    TextView mActionTv;
    @Bind(R.id.tv_bpm)
    TextView mBpmTv;
    @Bind(R.id.tv_msg)
    TextView mMsgTv;
    private DetectionTimerTask mDetectionTimerTask;
    private Timer mTimer;

    private int mCurrentMode;

    public static HeartRateDetectionFragment newInstance(){
        HeartRateDetectionFragment fragment = new HeartRateDetectionFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Counts midpoint ECG inputs since the last setDetectionMode; it is only read and incremented
     * inside runnables posted to the ECG view.
     */
    private int detectingCnt = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heart_rate_detection, container, false);
        ButterKnife.bind(this, view);
        mEcgView.resetScale(1, 0);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs for every new view, so each fresh fragment starts with a reset detector and UI.
        setDetectionMode();
        UserEventManager.sharedInstance().logEvent("m_evlaria_measure_heartrate");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the periodic detection while the fragment is paused.
        mDetectionTimerTask.cancel();
        mTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A cancelled Timer cannot take new tasks, so each resume creates a fresh Timer and task;
        // the first run is immediate, then one runs every UPDATE_PERIOD ms.
        mTimer = new Timer("DetectionTimer");
        mDetectionTimerTask = new DetectionTimerTask();
        mTimer.schedule(mDetectionTimerTask, 0, UPDATE_PERIOD);
    }

    /**
     * Reinitialises the shared detector so that earlier samples do not carry into this
     * measurement, then resets the counter, texts and ECG.
     */
    private void setDetectionMode(){
        ((HeartRateDetectionActivity)getActivity()).getDetection().init();
        mCurrentMode = MODE_DETECTION;
        detectingCnt = 0;
        mHeartRateTv.setVisibility(View.INVISIBLE);
        mBpmTv.setVisibility(View.INVISIBLE);
        mActionTv.setText(R.string.detecting_pulse);
        mMsgTv.setText(R.string.heart_rate_put_finger_still);
        mEcgView.clear();
        // Undoes the shrink and lift from startAnimation before fading the heart back in from
        // alpha 0 to 255.
        mHeartImg.setTranslationY(0);
        mHeartImg.setScaleX(1f);
        mHeartImg.setScaleY(1f);
        ObjectAnimator preAlpha =  ObjectAnimator.ofInt(mHeartImg, "alpha", 0, 255);
        preAlpha.setDuration(DURATION_HEART_RATE_TRANSLATION);
        preAlpha.setInterpolator(new AccelerateDecelerateInterpolator());
        preAlpha.start();
    }

    private void enterAnalyzeMode(){
        mActionTv.setText(R.string.analyzing_pulse);
        mMsgTv.setText(R.string.heart_rate_put_finger_still);
        mBpmTv.setVisibility(View.VISIBLE);
        startAnimation();
    }

    private void startAnimation(){
        // Distance the heart moves up, taken from both heights: with a 60 px text and a 400 px
        // image, 400 × 0.193 = 77.2, (77.2 − 60) / 2 = 8.6, and 60 + 8.6 truncates to 68 px.
        int dy = (int) (mHeartRateTv.getHeight() + (mHeartImg.getHeight() * SCALE_HEART_RATE_IMG - mHeartRateTv.getHeight()) / 2);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mHeartImg, "scaleX", 1, SCALE_HEART_RATE_IMG);
        scaleX.setDuration(DURATION_HEART_RATE_SCALE);
        scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mHeartImg, "scaleY", 1, SCALE_HEART_RATE_IMG);
        scaleY.setDuration(DURATION_HEART_RATE_SCALE);
        scaleY.setInterpolator(new AccelerateDecelerateInterpolator());


        ObjectAnimator translationY = ObjectAnimator.ofFloat(mHeartImg, "translationY", 0, -dy);
        translationY.setDuration(DURATION_HEART_RATE_TRANSLATION);
        translationY.setInterpolator(new AccelerateDecelerateInterpolator());
        translationY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The pulse text becomes visible but empty once the heart has moved; runnables
                // posted by later timer ticks fill it in.
                mHeartRateTv.setText("");
                mHeartRateTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        AnimatorSet set = new AnimatorSet();
        // translationY starts only after both scale animations end; scaleX and scaleY have no
        // order between them, so they run together.
        set.play(translationY).after(scaleX).after(scaleY);
        set.start();
    }

    @Override
    public void onFrame(final RgbaFrame rgbaFrame, final PulsarDetection detection) {
        // Each sample is stamped with wall-clock milliseconds as it arrives.
        final Sample sample = new Sample(rgbaFrame, System.currentTimeMillis());
        // A frame the detector does not judge red abandons the measurement and returns to the
        // tutorial without processing the sample.
        if(!detection.isRedFrame(sample.getMean())){
            Activity activity = getActivity();
            if(activity != null){
                ((HeartRateDetectionActivity)activity).navigateTo(HeartRateTutorialFragment.newInstance());
            }
            return;
        }
        detection.process(sample);
        final float progress = detection.getProgress();
        // The progress update and the ECG update are posted in turn, so the ECG input is queued
        // only after the progress bar has been set.
        if(mProgressBar != null){
            mProgressBar.post(new Runnable() {
                @Override
                public void run() {

                    // Progress is scaled by 100 and truncated, so 0.427 becomes 42.
                    mProgressBar.setProgress((int) (progress * 100));
                    mEcgView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The first 30 updates after a reset plot the midpoint instead of the
                            // red mean.
                            if(detectingCnt < FAKE_MIDPOINT_DELAY) {
                                mEcgView.inputMidpoint();
                                detectingCnt++;
                            }else{
                                 mEcgView.inputAndRescale((float) sample.getRedMean());
                            }
                        }
                    });
                }
            });

        }
    }

    class DetectionTimerTask extends TimerTask {
        @Override
        public void run() {
            Activity activity = getActivity();
            if(activity != null) {
                PulsarDetection detection = ((HeartRateDetectionActivity)activity).getDetection();
                // doDetection runs before the status and pulse are read, so both reflect this
                // tick.
                detection.doDetection();
                final int statusCode = detection.getStatusCode();

                // error statuses send the user back to the tutorial
                if (statusCode == -20
                        || statusCode == -30
                        || statusCode == -40) {
                    MLog.e(TAG ,"weak signal occurs");
                    ((HeartRateDetectionActivity)activity).navigateTo(HeartRateTutorialFragment.newInstance());
                    return;
                }

                final float pulse = detection.getHeartRate();

                // The mode is switched here on the timer thread before posting, so later ticks
                // that still see status 20 do not schedule enterAnalyzeMode again.
                if(mCurrentMode == MODE_DETECTION && statusCode == 20){
                    mCurrentMode = MODE_ANALYZE;
                    mHeartRateTv.post(new Runnable() {
                        @Override
                        public void run() {
                            enterAnalyzeMode();
                        }
                    });
                }

                // Posted to the same view after the enterAnalyzeMode runnable, so it runs after
                // that one.
                mHeartRateTv.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mCurrentMode == MODE_ANALYZE) {
                            // The pulse is truncated for display, so 72.8 shows as 72.
                            mHeartRateTv.setText(String.valueOf((int) pulse));
                        }

                        if(statusCode == 10){
                            // Several queued runnables can see status 10; the first one sets
                            // MODE_FINISH, which stops the rest from calling gotoResult again.
                            if(mCurrentMode == MODE_FINISH){
                                return;
                            }
                            mCurrentMode = MODE_FINISH;
                            Calendar calendar = Calendar.getInstance();
                            String date = DateUtil.dateFormat(calendar);
                            Activity activity = getActivity();
                            // The session holds the pulse, the ECG inputs so far and the time in
                            // whole seconds, that is, milliseconds divided by 1000.
                            if(activity != null) {
                            ((HeartRateDetectionActivity)activity).gotoResult(date, new HeartRateSession(pulse, mEcgView.getInputs(), calendar.getTimeInMillis() / 1000));
                            }
                        }
                    }
                });
            }
        }
    }
}
