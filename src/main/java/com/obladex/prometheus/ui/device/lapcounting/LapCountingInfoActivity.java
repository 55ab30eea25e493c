/*
 * Shows a screen describing the lap counting feature for the current device and lets the user buy
 * it through in-app billing. The screen opens in a short or an expanded state, chosen by the
 * launching intent. In the short state the action button animates a tips panel open and switches
 * to the expanded state; in the expanded state the same button starts a purchase. Purchase and
 * license-restore callbacks show progress dialogs and close the screen with RESULT_OK plus a
 * boolean saying whether the purchase completed. The price label starts as a default string and is
 * replaced by the store price when a product query returns one, and billing results reach
 * IabManager through onActivityResult.
 */
package com.obladex.prometheus.ui.device.lapcounting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.app.PrometheusConfig;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.widget.MaterialButton;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.iab.IabManager;
import com.obladex.prometheus.iab.framwork.ProductDetail;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.LapCountingManager;

public class LapCountingInfoActivity extends AppCompatActivity {
    /**
     * Public request code for starting this screen for a result; it is not read inside this class.
     */
    public static final int REQUEST_LAP_COUNTING_INFO = 3;
    public static final String EXTRA_IS_PURCHASE_COMPLETE = "isPurchaseComplete";
    private static final String TAG = LapCountingInfoActivity.class.getSimpleName();
    private static final String EXTRA_IS_EXPENDED = "is_expended";

    private TextView mLapCountingDesc;
    private View mLapCountingTipsView;
    private MaterialButton mActionButton;

    /**
     * Decides both the layout and what the action button does; it is set from the intent and later
     * becomes true only when the expand animation ends.
     */
    private boolean isInfoExpended = false;
    private String mSerialNumber;
    private String mDeviceTypeName;
    /**
     * Holds the default price string until the store query supplies one, and is read only when the
     * button text is set, so a price that arrives later shows on the next label update.
     */
    private String mProductPrice;

    /**
     * Opens the screen directly in the expanded state, with the tips visible and the button
     * offering purchase.
     */
    public static Intent getLapCountingInfoExpendedIntent(Context context) {
        Intent intent = new Intent(context, LapCountingInfoActivity.class);
        intent.putExtra(EXTRA_IS_EXPENDED, true);
        return intent;
    }

    public static Intent getLapCountingInfoSimpleIntent(Context context) {
        Intent intent = new Intent(context, LapCountingInfoActivity.class);
        intent.putExtra(EXTRA_IS_EXPENDED, false);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lap_counting_info);

        // Order matters: loadExtraData fills the flag and strings that updateViews formats, and
        // initViews must find the views before updateViews writes to them.
        loadExtraData();
        initViews();
        updateViews();
    }

    private void loadExtraData() {
        // A missing extra falls back to the short state.
        isInfoExpended = getIntent().getBooleanExtra(EXTRA_IS_EXPENDED, false);
        // The serial number and device label come from whichever device DeviceManager reports as
        // current at creation; the serial number is later passed to both purchase and restore.
        Device device = DeviceManager.getInstance().getCurrentDevice();
        mSerialNumber = device.getSerialNumber();
        mDeviceTypeName = getString(device.getDeviceText());
        mProductPrice = getString(R.string.lap_counting_default_price);
        tryToGetProductPriceFromGooglePlay();
    }

    /**
     * On a non-null product result the store's price string replaces the default; the unsupported
     * and error callbacks leave the default price in place.
     */
    private void tryToGetProductPriceFromGooglePlay() {
        IabManager.getInstance().queryProductInfo(this, PrometheusConfig.iapProductIdLapCounting, new IabManager.IabCallback() {
            @Override
            public void onProductQueryFinished(ProductDetail productDetails) {
                super.onProductQueryFinished(productDetails);
                if (productDetails != null) {
                    mProductPrice = productDetails.getPrice();
                }
            }

            @Override
            public void onIabUnsupported(String msg) {
                super.onIabUnsupported(msg);
            }

            @Override
            public void onIabErrorOccurred(String msg) {
                super.onIabErrorOccurred(msg);
            }
        });
    }

    private void initViews() {
        mLapCountingDesc = (TextView) findViewById(R.id.lap_counting_desc);
        mLapCountingTipsView = findViewById(R.id.lap_counting_tips);
        mActionButton = (MaterialButton) findViewById(R.id.button);
        mActionButton.setOnClickListener(mOnActionButtonClicked);

        View closeBtn = findViewById(R.id.iv_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * The expanded state shows the full description and the tips and puts the price on the button.
     * The short state shows the purchase hint, hides the tips and uses the "what's this" label.
     */
    private void updateViews() {
        if (isInfoExpended) {
            mLapCountingDesc.setText(getString(R.string.lap_counting_feature_desc_expended, mDeviceTypeName));
            mLapCountingTipsView.setVisibility(View.VISIBLE);
            mActionButton.setText(getString(R.string.lap_counting_buy_now, mProductPrice));
        } else {
            mLapCountingDesc.setText(getString(R.string.lap_counting_purchase_tips, mDeviceTypeName));
            mLapCountingTipsView.setVisibility(View.GONE);
            mActionButton.setText(R.string.whats_this);
        }
    }

    private View.OnClickListener mOnActionButtonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One button serves both states, so the flag decides whether a click buys or expands.
            if (isInfoExpended) {
                // purchase the feature
                IabManager.getInstance().startPurchase(
                        mSerialNumber,
                        1,
                        PrometheusConfig.iapProductIdLapCounting,
                        LapCountingInfoActivity.this,
                        mPurchaseCallback);
            } else {
                // expend the lap counting info
                expendLapCountingTips();
            }
        }
    };

    /**
     * Grows the tips panel from 0 to the tips height dimension over 400 ms. The description
     * changes as soon as the animation starts, but the flag and the button label change only at
     * its end, so clicks before the end still take the expand path.
     */
    private void expendLapCountingTips() {
        final ViewGroup.LayoutParams layoutParams = mLapCountingTipsView.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(0, getResources().getDimensionPixelSize(R.dimen.lap_counting_info_tips_height));
        animator.setDuration(400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With the accelerate-decelerate interpolator, a 300 px target gives a height of
                // 150 px at 200 ms. setLayoutParams is needed so that each new height is laid out
                // again.
                layoutParams.height = (int) animation.getAnimatedValue();
                mLapCountingTipsView.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The short state left the panel GONE, so it must be made visible before it can be
                // seen growing.
                mLapCountingTipsView.setVisibility(View.VISIBLE);
                mLapCountingDesc.setText(getString(R.string.lap_counting_feature_desc_expended, mDeviceTypeName));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isInfoExpended = true;
                mActionButton.setText(getString(R.string.lap_counting_buy_now, mProductPrice));
            }
        });
        animator.start();
    }

    /**
     * The result code is RESULT_OK for success and failure alike; callers can tell them apart only
     * through the EXTRA_IS_PURCHASE_COMPLETE boolean.
     */
    private void setResultAndBack(boolean isSyncComplete) {
        Intent data = new Intent();
        data.putExtra(EXTRA_IS_PURCHASE_COMPLETE, isSyncComplete);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * onStart shows a loading dialog, and onStartSyncing swaps it for a syncing dialog. Completion
     * or a failed license sync closes the screen with the matching result. A cancel only hides the
     * dialog, while errors show an alert and keep the screen open.
     */
    private IabManager.IabCallback mPurchaseCallback = new IabManager.IabCallback() {
        @Override
        public void onStart() {
            super.onStart();
            DialogDisplayer.alertProgress(R.string.loading_message, false);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            DialogDisplayer.dismissProgress();
            setResultAndBack(true);
        }

        @Override
        public void onStartSyncing() {
            super.onStartSyncing();
            DialogDisplayer.dismissProgress();
            DialogDisplayer.alertProgress(R.string.syncing, false);
        }

        @Override
        public void onLicenseSyncFailed() {
            super.onLicenseSyncFailed();
            DialogDisplayer.dismissProgress();
            setResultAndBack(false);
        }

        @Override
        public void onProductAlreadyPurchasedOnServer() {
            super.onProductAlreadyPurchasedOnServer();
            DialogDisplayer.dismissProgress();
            // A product already owned on the server is not treated as a finished purchase. It
            // starts the restore flow with the same serial number, and that flow's outcome arrives
            // in mRestoreLicenseCallBack.
            IabManager.getInstance().tryRestoreLicenseIfExist(LapCountingInfoActivity.this, mSerialNumber, false, mRestoreLicenseCallBack);
        }

        @Override
        public void onPurchaseCanceled() {
            super.onPurchaseCanceled();
            DialogDisplayer.dismissProgress();
        }

        @Override
        public void onIabErrorOccurred(String error) {
            super.onIabErrorOccurred(error);
            DialogDisplayer.dismissProgress();
            DialogDisplayer.displaySystemAlertDialog(getString(R.string.alert_oops), error);
        }

        @Override
        public void onIabUnsupported(String msg) {
            super.onIabUnsupported(msg);
            DialogDisplayer.dismissProgress();
            DialogDisplayer.displaySystemAlertDialog(getString(R.string.alert_oops), msg);
        }
    };

    /**
     * Restore callbacks end the screen the same way as the purchase ones. On unsupported billing,
     * the button label is reset to the default price before the alert appears.
     */
    private IabManager.IabCallback mRestoreLicenseCallBack = new IabManager.IabCallback() {
        @Override
        public void onStart() {
            super.onStart();
            DialogDisplayer.alertProgress(R.string.loading_message);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            DialogDisplayer.dismissProgress();
            setResultAndBack(true);
        }

        @Override
        public void onLicenseSyncFailed() {
            super.onLicenseSyncFailed();
            DialogDisplayer.dismissProgress();
            setResultAndBack(false);
        }

        @Override
        public void onIabUnsupported(String msg) {
            super.onIabUnsupported(msg);
            DialogDisplayer.dismissProgress();
            mActionButton.setText(getString(R.string.lap_counting_buy_now, getString(R.string.lap_counting_default_price)));
            DialogDisplayer.displaySystemAlertDialog(getString(R.string.alert_oops), msg);
        }

        @Override
        public void onIabErrorOccurred(String error) {
            super.onIabErrorOccurred(error);
            DialogDisplayer.dismissProgress();
            DialogDisplayer.displaySystemAlertDialog(getString(R.string.alert_oops), error);
        }
    };

    /**
     * Only request codes that IabManager recognises are forwarded to it; other codes go only to
     * the superclass.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        MLog.i(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        if (IabManager.getInstance().isIabRequestCode(requestCode)) {
            IabManager.getInstance().handleActivityResult(resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy whatever the purchase outcome, including when the activity is
        // recreated after a configuration change, and reports true to LapCountingManager's modal
        // window display state.
        LapCountingManager.getInstance().updateModalWindowDisplayState(true);
    }
}
