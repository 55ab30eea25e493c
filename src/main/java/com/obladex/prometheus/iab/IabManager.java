/*
 * Runs a paid license flow for one device: it restores a license the server already has, looks up
 * product details, or buys the product through the Play billing service and then writes the
 * granted license to the current device. A purchase goes through these steps in order: create an
 * order on the server, bind the billing helper, check the inventory, launch the purchase flow if
 * the item is not owned, send the purchase token to the server order, consume the purchase, then
 * write the license over the device link. The singleton and its static helpers share static state:
 * the helper, the activity, the callback and two busy flags. IabCallback's default methods own
 * that state: onStart marks a flow as running, and each final outcome calls destroy to reset it.
 * The host activity must pass billing activity results back through isIabRequestCode and
 * handleActivityResult.
 */
package com.obladex.prometheus.iab;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.lapcounting.GetLicenseRequest;
import com.obladex.prometheus.api.request.lapcounting.OrderRequest;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.app.PrometheusConfig;
import com.obladex.prometheus.common.utils.ConvertUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.communite.Communicator;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.iab.framwork.IabHelper;
import com.obladex.prometheus.iab.framwork.IabResult;
import com.obladex.prometheus.iab.framwork.Inventory;
import com.obladex.prometheus.iab.framwork.ProductDetail;
import com.obladex.prometheus.iab.framwork.PurchasedInfo;
import com.obladex.prometheus.model.FeatureLicense;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.LapCountingManager;
import com.obladex.prometheus.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabManager {
    /**
     * Internal keys only, not server codes; getErrorMessage maps each one to a user-facing string
     * resource.
     */
    private static final int ERROR_CODE_UNEXPECTED = 0x01;
    private static final int ERROR_CODE_DEVICE_INVALID = 0x02;
    private static final int ERROR_CODE_BILLING_UNAVAILABLE = 0x03;

    // Request code for the purchase flow activity result
    private static final int RC_REQUEST = 10001;
    private static final String TAG = IabManager.class.getSimpleName();
    /**
     * Created lazily by queryProductInfo or startQueryPurchasedData and reused while set. It is
     * set to null by destroy and by setup failures other than billing-unavailable, so the next
     * flow binds a new helper.
     */
    private static IabHelper mIabHelper;
    /**
     * Launches the purchase flow and supplies the retry dialog's strings; set by
     * tryRestoreLicenseIfExist and startPurchase, cleared by destroy.
     */
    private static Activity mActivity;
    /**
     * Set by startPurchase and again by queryPurchasedData; read by the inventory lookup and the
     * purchase flow.
     */
    private String mProductId;
    /**
     * Only the most recent callback is kept, and every async listener reads this field when its
     * result arrives. A newer call therefore redirects results that earlier requests have not yet
     * delivered.
     */
    private static IabCallback mIabCallback;
    /**
     * Order id returned by createOrder; later passed to updateOrder as the record to attach the
     * purchase token to.
     */
    private String mServerOrderId;
    /**
     * A new random UUID for each startPurchase; sent as the developer payload and compared on
     * return in verifyDeveloperPayload.
     */
    private String mPayload;

    /**
     * Set by the default IabCallback.onStart and reset by destroy. While it is true,
     * tryRestoreLicenseIfExist and startPurchase return without doing anything, and
     * handleActivityResult forwards results to the helper.
     */
    private static boolean mIsProcessing = false;
    /**
     * Set when the inventory query starts and cleared only by destroy, so a second query in the
     * same flow is ignored.
     */
    private static boolean mIsPurchasing = false;

    private volatile static IabManager sInstance;

    /**
     * The method is synchronized and also re-checks under the class lock; either way exactly one
     * instance is created, on first use.
     */
    public static synchronized IabManager getInstance() {
        if (sInstance == null) {
            synchronized (IabManager.class) {
                if (sInstance == null) {
                    sInstance = new IabManager();
                }
            }

        }

        return sInstance;
    }

    private IabManager() {
        // don't allow public access
    }

    /**
     * Only asks the package manager whether some service resolves the billing bind intent; nothing
     * is bound. One or more matches give true, and a null or empty list gives false.
     */
    public boolean isIabServiceAvailable(Context context) {
        PackageManager packageManager = context.getPackageManager();

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to the Play Store package means another app that exposes the same
        // action does not count as available.
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> list = packageManager.queryIntentServices(serviceIntent, 0);

        boolean available = true;
        if (list == null || list.isEmpty()) {
            available = false;
        }
        MLog.d(TAG, "isIabServiceAvailable: " + available);
        return available;
    }

    /**
     * Returns without any callback while a flow is running. Otherwise it fetches the server's
     * licenses for the serial number and, if one matches, writes it to the device.
     */
    public void tryRestoreLicenseIfExist(Activity activity, final String sn, final boolean isSilenceMode, final IabCallback iabCallback) {
        if (mIsProcessing) {
            return;
        }

        mActivity = activity;
        mIabCallback = iabCallback;
        // Called before the request so the default onStart marks the flow busy and blocks
        // overlapping calls during the network round trip.
        mIabCallback.onStart();
        APIClient.LicenseApi.getLicense(sn, new RequestListener<GetLicenseRequest>() {
            @Override
            public void onResponse(GetLicenseRequest response) {
                if (response != null) {
                    for (FeatureLicense license : response.features) {
                        // Only an entry with itemType 1 whose itemId equals the serial number
                        // counts, and the first such entry wins. If no entry matches, the loop
                        // falls through to onNoLicenseFound.
                        if (license.itemType == 1 && license.itemId.equals(sn)) {
                            MLog.d(TAG, "device:" + sn + ", found license on server: " + license.license);
                            // No callback fires here; the final outcome comes from
                            // setLapCountingLicense. isSilenceMode decides whether a failed device
                            // write offers a retry dialog.
                            setLapCountingLicense(license.license, isSilenceMode);
                            return;
                        }
                    }

                    // no license found on server
                    mIabCallback.onNoLicenseFound();
                } else {
                    mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Both branches report the same unexpected-error message; the server message is
                // only logged.
                ShineRequestError shineRequestError = (ShineRequestError)error;
                if (shineRequestError != null && shineRequestError.errorMessage != null) {
                    MLog.i(TAG, "error, msg=" + error.getMessage());
                    mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                } else {
                    mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                }
            }
        });
    }

    /**
     * Does not set mActivity or call onStart, so it neither marks the flow busy nor checks that
     * flag. It binds the helper with the given activity only when no helper exists yet.
     */
    public void queryProductInfo(Activity activity, final String productId, IabCallback iabCallback) {
        mIabCallback = iabCallback;

        if (mIabHelper == null) {
            MLog.d(TAG, "service is not bind, bind service first...");

            mIabHelper = new IabHelper(activity, PrometheusConfig.googlePlayPublicKey);
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    MLog.d(TAG, "iab setup finished, message: " + result.getMessage());

                    if (result.isSuccess()) {
                        MLog.d(TAG, "service bind succeed, query product info...");
                        queryProductInfoInternal(productId);
                        return;
                    } else {
                        // On billing-unavailable the helper is kept here, but the default
                        // onIabUnsupported calls destroy, which disposes it and sets it to null
                        // anyway.
                        if (result.isBillingUnavailable()) {
                            // Original Play Android API v3 Error: BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            mIabCallback.onIabUnsupported(getErrorMessage(ERROR_CODE_BILLING_UNAVAILABLE));
                        } else {
                            mIabHelper = null;
                            mIabCallback.onIabUnsupported(getErrorMessage(ERROR_CODE_UNEXPECTED));
                        }
                    }
                }
            });
        } else {
            queryProductInfoInternal(productId);
        }
    }

    /**
     * Requires a helper whose setup has succeeded. If the helper already has an async operation
     * running, the exception is turned into an unexpected-error callback.
     */
    private void queryProductInfoInternal(final String productId) {
        try {
            MLog.d(TAG, "start query product info...");
            mIabHelper.queryProductInfoAsync(productId, new IabHelper.QueryProductFinishedListener() {
                @Override
                public void onQueryProductFinished(IabResult result, ProductDetail productDetails) {
                    if (result.isSuccess()) {
                        MLog.d(TAG, "onQueryProductFinished, product detail:" + productDetails);
                        // The default onProductQueryFinished calls destroy, so each query ends by
                        // unbinding the helper, and the next query binds again.
                        mIabCallback.onProductQueryFinished(productDetails);
                    } else {
                        MLog.d(TAG, "onQueryProductFinished unexpected error occurred");
                        mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
        }
    }


    /**
     * licensableFeatureType goes only to the server order; the billing side uses productId alone.
     * Returns silently while another flow is running.
     */
    public void startPurchase(final String sn, final int licensableFeatureType, final String productId, Activity activity, IabCallback iabCallback) {
        if (mIsProcessing) {
            return;
        }

        mProductId = productId;
        mActivity = activity;
        mIabCallback = iabCallback;
        // Generate payload to bind the purchase to this request
        mPayload = String.valueOf(UUID.randomUUID());

        mIabCallback.onStart();
        // Step 1: create order on server
        APIClient.LicenseApi.createOrder(sn, licensableFeatureType, new RequestListener<OrderRequest>() {
            @Override
            public void onResponse(OrderRequest response) {
                if (response != null) {
                    // The order id has to be stored before step 2 because updateOrderOnServer
                    // reads it from this field after the billing steps finish.
                    mServerOrderId = response.orderId;
                    // Step 2 - start iab helper query/purchase process
                    startQueryPurchasedData();
                } else {
                    MLog.d(TAG, "create order onResponse unexpected error occurred");
                    mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ShineRequestError shineRequestError = (ShineRequestError)error;
                if (shineRequestError != null && shineRequestError.errorMessage != null) {
                    // Server code 2801 or 2902 leads to onProductAlreadyPurchasedOnServer, 2803
                    // leads to the device-invalid message, and any other code leads to the
                    // unexpected-error message. The server text is logged after the callback.
                    if (shineRequestError.errorMessage.getCode() == 2801 || shineRequestError.errorMessage.getCode() == 2902) {
                        mIabCallback.onProductAlreadyPurchasedOnServer();
                    } else if (shineRequestError.errorMessage.getCode() == 2803) {
                        mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_DEVICE_INVALID));
                    } else {
                        mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                    }
                    MLog.d(TAG, "create order error occurred: " + shineRequestError.errorMessage.getMessage());
                } else {
                    MLog.d(TAG, "create order onErrorResponse unexpected error occurred");
                    mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                }
            }
        });
    }

    /**
     * Does the same setup as queryProductInfo but uses the stored mActivity and mProductId,
     * because it runs from the order response with no arguments.
     */
    private void startQueryPurchasedData() {
        if (mIabHelper == null) {
            MLog.d(TAG, "service is not bind, bind service first...");

            mIabHelper = new IabHelper(mActivity, PrometheusConfig.googlePlayPublicKey);
            mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    MLog.d(TAG, "iab setup finished, message: " + result.getMessage());
                    if (result.isSuccess()) {
                        MLog.d(TAG, "service bind succeed, query purchased data...");
                        queryPurchasedData(mProductId);
                        return;
                    } else {
                        if (result.isBillingUnavailable()) {
                            // Original Play Android API v3 Error: BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            mIabCallback.onIabUnsupported(getErrorMessage(ERROR_CODE_BILLING_UNAVAILABLE));
                        } else {
                            mIabHelper = null;
                            mIabCallback.onIabUnsupported(getErrorMessage(ERROR_CODE_UNEXPECTED));
                        }
                    }
                }
            });
        } else {
            MLog.d(TAG, "service is already bind, query purchased data...");
            queryPurchasedData(mProductId);
        }
    }

    /**
     * With mIsPurchasing set, a repeated call during the same flow returns and no second inventory
     * query or purchase flow starts.
     */
    private void queryPurchasedData(final String productId) {
        if (mIsPurchasing) {
            return;
        }

        mProductId = productId;
        mIsPurchasing = true;

        try {
            // Check if the user already bought the item?
            List<String> productIds = new ArrayList<String>();
            productIds.add(productId);
            // Asks the inventory only about this one product, so getPurchasedInfo below either
            // finds that product's purchase or returns null.
            mIabHelper.queryInventoryAsync(true, productIds, null,
                new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    MLog.d(TAG, "Query inventory finished!");

                    if (result.isFailure()) {
                        mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                    } else {

                        MLog.d(TAG, "Query inventory was successful.");
                        PurchasedInfo purchasedProduct = inventory.getPurchasedInfo(mProductId);
                        // An already-owned item skips the purchase flow; its existing purchase
                        // token is attached to the order just created on the server.
                        if (purchasedProduct != null) {
                            MLog.d(TAG, "user already owned this product: " + purchasedProduct + ", start update order...");
                            updateOrderOnServer(mServerOrderId, purchasedProduct);
                        } else {
                            MLog.d(TAG, "user is not owned the product, start purchase...");
                            startPurchaseProduct();
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
        }
    }

    private void startPurchaseProduct() {
        try {
            // The result reaches the listener only after the host activity forwards the activity
            // result through handleActivityResult. mPayload is sent along so
            // verifyDeveloperPayload can match the returned purchase to this request.
            mIabHelper.launchPurchaseFlow(mActivity, mProductId, RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, PurchasedInfo purchaseInfo) {
                    MLog.d(TAG, "purchase finished called back, purchaseInfo: " + purchaseInfo);

                    // Checked first. If purchase info came back, the owned item is reported to the
                    // server order the same way as a new purchase.
                    if (result.isItemAlreadyOwned()) {
                        MLog.d(TAG, "purchase failed, item already owned when purchasing, shouldn't happen...");
                        // if the purchase info is null, unexpected error occurred
                        if (purchaseInfo == null) {
                            mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                        } else {
                            updateOrderOnServer(mServerOrderId, purchaseInfo);
                        }
                    } else if (result.isCanceled()) {
                        mIabCallback.onPurchaseCanceled();
                    } else if (result.isFailure()) {
                        MLog.d(TAG, "purchase failed, reason:" + result.getMessage());
                        mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                    } else if (!verifyDeveloperPayload(purchaseInfo)) {
                        MLog.d(TAG, "purchase failed, payload verify failed");
                        mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                    } else if (purchaseInfo.getProductId().equals(mProductId)) {
                        updateOrderOnServer(mServerOrderId, purchaseInfo);
                    }
                }
            }, mPayload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            MLog.d(TAG, e.getMessage());
            mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
        }
    }

    /**
     * Lets the host's onActivityResult recognise results from the purchase flow before it passes
     * them to handleActivityResult.
     */
    public boolean isIabRequestCode(int requestCode) {
        return RC_REQUEST == requestCode;
    }

    /**
     * Results that arrive when no flow is running are dropped and are not passed to the helper.
     */
    public void handleActivityResult(int resultCode, Intent data) {
        if (mIsProcessing) {
            mIabHelper.handleActivityResult(resultCode, data);
        }
    }

    /** Verifies the developer payload of a purchase. */
    private boolean verifyDeveloperPayload(PurchasedInfo purchase) {
        String payload = purchase.getDeveloperPayload();
        String returnedPayload = payload;
        // Both strings must be non-empty and equal. For example, a purchase carrying an empty
        // payload, or the UUID from an earlier flow, returns false.
        return (!TextUtils.isEmpty(mPayload) && !TextUtils.isEmpty(returnedPayload) && mPayload.equals(returnedPayload));
    }

    private void updateOrderOnServer(String recordId, final PurchasedInfo purchaseInfo) {
        // before update to server, check if the purchase info is null,
        // if null, unexpected error occured
        if (purchaseInfo == null) {
            mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
            return;
        }

        // The purchase token is sent as the receipt id, paired with the server order's record id.
        String receiveId = purchaseInfo.getToken();
        mIabCallback.onStartSyncing();
        APIClient.LicenseApi.updateOrder(recordId, receiveId, new RequestListener<OrderRequest>() {
            @Override
            public void onResponse(OrderRequest response) {
                if (response != null) {
                    // Success requires both a non-empty license and paymentState equal to 2; if
                    // either is missing the flow fails with an unexpected error.
                    if (TextUtils.isEmpty(response.license) || response.paymentState != 2) {
                        // Unexpected result (it should normally not happen)
                        MLog.d(TAG, "onResponse, no license found, unexpected...");
                        mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                    } else {
                        MLog.d(TAG, "update order succeed, get license: " + response.license + ", start set lap counting license...");
                        // Consumption happens only after the server has granted a license. If the
                        // server step fails, the purchase stays unconsumed, and the inventory
                        // check in a later startPurchase finds it and reports it to the new order.
                        consumeProduct(purchaseInfo, response.license);
                    }
                } else {
                    mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                ShineRequestError shineRequestError = (ShineRequestError)error;
                if (shineRequestError != null && shineRequestError.errorMessage != null) {
                    // Codes 2802, 2804 and every other code give the same unexpected-error
                    // message; only the log line carries the server's text.
                    if (shineRequestError.errorMessage.getCode() == 2802) {
                        mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                    } else if (shineRequestError.errorMessage.getCode() == 2804) {
                        mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                    } else {
                        mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                    }
                    MLog.d(TAG, "update order error occurred: " + shineRequestError.errorMessage.getMessage());
                } else {
                    mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                }
            }
        });
    }

    /**
     * Static, so it relies on the shared helper and callback rather than on instance fields. The
     * helper must still be bound, which holds because no destroy has run since the order update
     * began.
     */
    private static void consumeProduct(final PurchasedInfo purchaseInfo, final String license) {
        try {
            mIabHelper.consumeAsync(purchaseInfo, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(PurchasedInfo purchase, IabResult result) {
                    MLog.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                    if (result.isSuccess()) {
                        MLog.d(TAG, "Consumption successful.");

                        // Update skin
                        SkinManager.getInstance(PrometheusApplication.getContext()).applySkin(14);
                        // Set the license to the device
                        setLapCountingLicense(license, false);
                    } else {
                        MLog.d(TAG, "Consumption failed.");
                        mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            MLog.d(TAG, "Consumption failed, exception: " + e);
            mIabCallback.onIabErrorOccurred(getErrorMessage(ERROR_CODE_UNEXPECTED));
        }
    }

    /**
     * Used by both the restore path and the purchase path. The device's license state is marked
     * pending before the write, then the license bytes are sent over the device link.
     */
    private static void setLapCountingLicense(final String license, final boolean isSilenceMode) {
        MLog.d(TAG, "start set lap counting license to device");
        // Always uses whatever device DeviceManager currently reports, not a device chosen by the
        // caller.
        Device device = DeviceManager.getInstance().getCurrentDevice();
        boolean isStarted = false;
        MLog.d(TAG, "store license apply state as pending");
        // set license apply state as pending
        LapCountingManager.getInstance().setLicenseStateAsPending(device.getSerialNumber());

        MLog.d(TAG, "start set lap counting license to device");
        isStarted = CommunicateManager.getInstance().setLapCountingLicense(device, ConvertUtils.stringToBytes(license), new Communicator.CommunicationResultCallback() {
            @Override
            public void onResult(int code) {
                // Result code 0 is the only success; any other code goes to the retry or failure
                // handling.
                boolean success = code == 0;
                MLog.i(TAG, "set lap counting license syncing, success=" + success + ", code=" + code);
                if (success) {
                    MLog.d(TAG, "set license succeed!");
                    mIabCallback.onComplete();
                } else {
                    MLog.d(TAG, "set license failed, tell user to retry...");
                    if (!isSilenceMode) {
                        // The dialog strings come from mActivity, which is still set at this point
                        // because no terminal callback, and so no destroy, has run yet in this
                        // flow.
                        DialogDisplayer.displaySystemAlertDialog(
                                mActivity.getString(R.string.alert_oops),
                                mActivity.getString(R.string.sync_try_again_license),
                                mActivity.getString(R.string.alert_sync_now),
                                mActivity.getString(R.string.alert_sync_later), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // Retrying calls this method again with the same
                                            // license, which marks the state pending once more and
                                            // starts a new write; the flow ends only on success,
                                            // on the negative button or when the write cannot
                                            // start.
                                            setLapCountingLicense(license, isSilenceMode);
                                            return;
                                        }

                                        // user cancel...
                                        mIabCallback.onLicenseSyncFailed();
                                    }
                                });
                    } else {
                        // In silent mode the failure is reported at once without asking the user.
                        mIabCallback.onLicenseSyncFailed();
                    }
                }
            }
        });

        // If the write could not be started, failure is reported immediately instead of waiting
        // for onResult.
        if (!isStarted) {
            MLog.d(TAG, "set lap counting license syncing is not started, call failed back");
            mIabCallback.onLicenseSyncFailed();
        } else {
            MLog.d(TAG, "set lap counting license syncing is started...");
        }
    }

    /**
     * An unknown code falls through the switch and returns the empty string.
     */
    private static String getErrorMessage(int errorCode) {
        String errorMessage = "";
        switch (errorCode) {
            case ERROR_CODE_UNEXPECTED:
                errorMessage = PrometheusApplication.getContext().getString(R.string.error_unexpected);
                break;
            case ERROR_CODE_DEVICE_INVALID:
                errorMessage = PrometheusApplication.getContext().getString(R.string.lap_counting_device_invalid);
                break;
            case ERROR_CODE_BILLING_UNAVAILABLE:
                errorMessage = PrometheusApplication.getContext().getString(R.string.iab_not_supported_google_play_error);
                break;
        }

        return errorMessage;
    }

    /**
     * Disposes of the helper and clears the busy flags and the activity, so guarded entry points
     * accept new calls and the next flow binds a new helper. Product id, payload, order id and
     * callback are left for the next call to overwrite.
     */
    private static void destroy() {
        if (mIabHelper != null) {
            MLog.d(TAG, "destroy...");
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }
        mIsProcessing = false;
        mIsPurchasing = false;
        mActivity = null;
    }

    /**
     * The default methods carry the manager's lifecycle: onStart marks a flow busy, onStartSyncing
     * only logs, and every other event calls destroy. An override that skips super leaves the
     * flags set and the helper bound, so later calls to tryRestoreLicenseIfExist and startPurchase
     * are ignored.
     */
    public static class IabCallback {
        public void onStart() {
            mIsProcessing = true;
        }

        public void onPurchaseCanceled() {
            MLog.d(TAG, "purchase canceled");
            destroy();
        }

        public void onIabUnsupported(String message) {
            MLog.d(TAG, "iab not supported, message:" + message);
            destroy();
        }

        public void onIabErrorOccurred(String message) {
            MLog.d(TAG, "iab error occurred, friendly error message: " + message);
            destroy();
        }

        /**
         * Even a plain product lookup ends with destroy, which disposes the helper bound for it.
         */
        public void onProductQueryFinished(ProductDetail productDetail) {
            MLog.d(TAG, "product query finished :" + productDetail);
            destroy();
        }

        /**
         * Reached only when the device confirms the license write, on both the restore path and
         * the purchase path.
         */
        public void onComplete() {
            destroy();
            MLog.d(TAG, "license sync succeed");
        }

        public void onStartSyncing() {
            MLog.d(TAG, "start sync...");
        }

        public void onNoLicenseFound() {
            destroy();
            MLog.d(TAG, "license not found on server!");
        }

        public void onLicenseSyncFailed() {
            destroy();
            MLog.d(TAG, "license sync failed");
        }

        /**
         * Reached when order creation returns server code 2801 or 2902; billing is never started
         * in that case.
         */
        public void onProductAlreadyPurchasedOnServer() {
            destroy();
            MLog.d(TAG, "product already bought on sever");
        }
    }
}
