/*
 * Hosts a fingertip pulse measurement. The camera streams with the torch on into a TextureView,
 * and each camera frame goes, along with one shared PulsarDetection, to whichever child fragment
 * implements OnFrameListener, unless an info dialog is showing. The camera connects once the
 * texture surface is available, reconnects on resume and disconnects on pause. Child fragments
 * drive the flow through navigateTo, which swaps fragments on the UI thread, and gotoResult, which
 * starts the result screen and closes this one. On startup a warning dialog shows on the first
 * open, followed by the notice dialog.
 */
package com.obladex.prometheus.ui.home.tagging.fingertiphr;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.TextureView;
import android.view.WindowManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evlaria.algorithm.heartrate.PulsarDetection;
import com.evlaria.algorithm.heartrate.camera.CameraBridge;
import com.evlaria.algorithm.heartrate.camera.RgbaFrame;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.dialog.HeartRateInfoDialog;
import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.model.HeartRateSession;
import com.obladex.prometheus.ui.BaseFragmentActivity;

import java.util.List;

public class HeartRateDetectionActivity extends BaseFragmentActivity{
    private static final String TAG = "HeartRateDetectionActivity";

    private static final String PREF_IS_FIRST_OPEN = "is_heart_rate_first_open";
    private static final String EXTRA_OPEN_INFO = "extra_open_info";

    @Bind(R.id.camera_view)
    TextureView mTexture;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;

    private CameraBridge mCvCameraBridge;
    private Fragment mCurrFragment;

    private boolean mIsSurfaceTextureReady = false;
    private boolean mIsShowingDialog = false;

    private PulsarDetection mDetection;

    private CameraBridge.CameraListener mCvCameraViewListener =new CameraBridge.CameraListener(){

        @Override
        public void onCameraFrame(RgbaFrame inputFrame) {
            // Frames are dropped while a dialog is up or when the current fragment does not
            // implement OnFrameListener; the instanceof test would also reject a null fragment on
            // its own.
            if(!mIsShowingDialog && mCurrFragment != null &&  mCurrFragment instanceof OnFrameListener) {
                ((OnFrameListener)mCurrFragment).onFrame(inputFrame, mDetection);
            }
        }
    };

    // Picks the supported preview size with the smallest area
    private CameraBridge.FrameSizeSolution mSizeSolution = new CameraBridge.FrameSizeSolution() {
        // Returns null for an empty list. Otherwise it keeps each strictly smaller area, so ties
        // keep the earlier size: for 640x480, 320x240 and 176x144 the areas 307200, 76800 and
        // 25344 shrink in turn and 176x144 is returned.
        public Camera.Size getProperPreviewSize(List<Camera.Size> supportedSize){
            Camera.Size rtnSize = null;
            if(CollectionUtils.isEmpty(supportedSize)){
                return rtnSize;
            }
            // Starting at Long.MAX_VALUE means the first size always wins its comparison, because
            // any int area is smaller.
            long resolutionTotal = Long.MAX_VALUE;
            for(Camera.Size curr:supportedSize){
                long curResolutionTotal = curr.height*curr.width;
                if(curResolutionTotal >= resolutionTotal){
                    continue;
                }else{
                    rtnSize = curr;
                    resolutionTotal = curResolutionTotal;
                }
            }
            return rtnSize;
        }
    };

    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        // Sizes the buffer to the view, then opens the camera only if the bridge is not already
        // running; marking the surface ready lets onResume reconnect to this surface later.
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int witdh, int height) {

            surface.setDefaultBufferSize(witdh, height);
            if(!mCvCameraBridge.isEnabled()){
                openCamera(surface);
            }

            mIsSurfaceTextureReady = true;
        }


        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }


        // Only clears the ready flag, so onResume will not reconnect to a surface that is gone;
        // returning false tells the TextureView not to release the SurfaceTexture itself.
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            mIsSurfaceTextureReady = false;
            return false;
        }


        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate_detection);
        // Binding must come before initView and initActionBar, which dereference mTexture and
        // mToolbar.
        ButterKnife.bind(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initActionBar();
        // The bridge must exist before the texture surface becomes available, because the surface
        // listener calls mCvCameraBridge.isEnabled.
        initCameraBridge();
        mDetection = new PulsarDetection();
        // Starts on the tutorial; navigateTo posts the swap, so it happens after onCreate returns.
        navigateTo(HeartRateTutorialFragment.newInstance());

        // The preference defaults to true, so only the first launch sees the warning. The flag is
        // written before the dialog shows, and dismissing the warning chains into the notice
        // dialog. Later launches show the notice unless the intent carried EXTRA_OPEN_INFO as
        // false; the one-argument getOpenIntent omits the extra, which then reads as true.
        boolean isFirstOpen = SharedPreferencesUtils.sharedInstance().getBoolean("tutorial_viewed", PREF_IS_FIRST_OPEN, true);
        if(isFirstOpen){
            SharedPreferencesUtils.sharedInstance().saveBoolean("tutorial_viewed", PREF_IS_FIRST_OPEN, false);
            openDialog(getString(R.string.pulse_info_first_warming_title), getString(R.string.pulse_info_first_warming_content), getString(R.string.i_understand), new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    openNoticeDialog();
                }
            });
        }else if(getIntent().getBooleanExtra(EXTRA_OPEN_INFO, true)){
            openNoticeDialog();
        }

    }


    /**
     * Also bound to the info button. On dismiss it resets to the tutorial fragment and only then
     * clears mIsShowingDialog, which lets camera frames reach fragments again.
     */
    @OnClick(R.id.btn_info)
    void openNoticeDialog(){
        openDialog(getString(R.string.estimated_pulse), getString(R.string.pulse_info_content), getString(R.string.ok_thanks), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                navigateTo(HeartRateTutorialFragment.newInstance());
                mIsShowingDialog = false;
            }
        });
    }

    /**
     * Sets mIsShowingDialog before showing, which stops frame delivery. Only the notice dialog's
     * dismiss callback clears the flag, so after the first-open warning frames stay stopped until
     * the notice that follows it is dismissed.
     */
    private void openDialog(String title, String content, String buttonText, DialogInterface.OnDismissListener callback){
        mIsShowingDialog = true;
        HeartRateInfoDialog dialog = new HeartRateInfoDialog(this, callback);
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setButtonText(buttonText);
        dialog.show();
    }

    private void initCameraBridge(){
        mCvCameraBridge = new CameraBridge(this, mSizeSolution);
        // Registers the frame listener and the smallest-area size rule up front; connectCamera is
        // called only later, from openCamera.
        mCvCameraBridge.setCameraListenerListener(mCvCameraViewListener);
        mCvCameraBridge.setTorchMode(true);
        mCvCameraBridge.setPortrait(true);
    }

    private void openCamera(SurfaceTexture surface){
        mCvCameraBridge.setSurfaceTexture(surface);
        mCvCameraBridge.connectCamera();
    }

    /**
     * One detector is shared by the frame path and the timer task; the detection fragment resets
     * it with init when a measurement starts.
     */
    public PulsarDetection getDetection(){
        return mDetection;
    }

    private void initView() {
        mTexture.setSurfaceTextureListener(mSurfaceTextureListener);
    }


    private void initActionBar(){
        setSupportActionBar(mToolbar);
        setTitle(R.string.estimated_pulse);
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        mToolbar.setBackgroundResource(R.color.transparent);
        mToolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mToolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reconnects the camera that onPause disconnected, but only if the surface survived;
        // otherwise onSurfaceTextureAvailable opens it.
        if(mIsSurfaceTextureReady && !mCvCameraBridge.isEnabled()) {
                openCamera(mTexture.getSurfaceTexture());
        }
        // A measurement interrupted by a pause is not continued: the detection fragment is
        // replaced by the tutorial.
        if(mCurrFragment != null && mCurrFragment instanceof HeartRateDetectionFragment){
            navigateTo(HeartRateTutorialFragment.newInstance());
        }
    }

    @Override
    protected void onPause() {
        // Releases the camera whenever the activity leaves the foreground; onResume or the surface
        // callback connects it again.
        super.onPause();
        if(mCvCameraBridge != null){
            mCvCameraBridge.disconnectCamera();
        }
    }

    public static Intent getOpenIntent(Context ctx){
        Intent intent = new Intent(ctx, HeartRateDetectionActivity.class);
        return intent;
    }

    /**
     * Passing false suppresses the notice dialog on launches after the first; it has no effect on
     * the first-open warning.
     */
    public static Intent getOpenIntent(Context ctx, boolean openInfo){
        Intent intent = new Intent(ctx, HeartRateDetectionActivity.class);
        intent.putExtra(EXTRA_OPEN_INFO, openInfo);
        return intent;
    }

    /**
     * Implemented by child fragments that want camera frames; the camera listener calls it with
     * the shared detector.
     */
    public interface OnFrameListener{
        void onFrame(RgbaFrame rgbaFrame, PulsarDetection detection);
    }

    /**
     * Callable off the UI thread, because the swap is posted to the toolbar and runs on the UI
     * thread.
     */
    public void navigateTo(final Fragment fragment) {
        mToolbar.post(new Runnable() {
            @Override
            public void run() {
                // Skips the swap when the current fragment is already of the same class, so
                // repeated calls from frames or timer ticks do not recreate it; the check sees the
                // current fragment when the runnable runs, not when it was posted.
                if(!fragment.getClass().isInstance(mCurrFragment)){
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.fragment_container, fragment);
                    // Allowing state loss lets the swap commit even if it runs after the
                    // activity's state was saved, such as around onPause.
                    ft.commitAllowingStateLoss();
                    mCurrFragment = fragment;
                }
            }
        });

    }

    /**
     * Replaces this activity with the result screen; finish removes it from the back stack, so
     * pressing back does not return to the measurement.
     */
    public void gotoResult(String date, HeartRateSession session){
        Intent intent = null;
        intent = HeartRateResultActivity.getCreateIntent(this, date, session);
        MLog.d("HeartRateDetectionActivity", "create new session");
        intent.setClass(this, HeartRateResultActivity.class);
        startActivity(intent);
        finish();
    }
}
