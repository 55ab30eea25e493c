/*
 * startSetup must run first: the query, purchase and consume methods call mService, which is set
 * only once the service connection reports in. Query and consume each work on a new thread, and
 * finishAsync hands their results to the main thread; launchPurchaseFlow works on the caller's
 * thread and leaves its result to handleActivityResult. The mAsyncInProgress flag, set by
 * startAsync and cleared by endAsync under the object's lock, is what makes a second starting call
 * throw IabAsyncInProgressException. disposeWhenFinished unbinds at once or, during an operation,
 * from endAsync.
 */
package com.obladex.prometheus.iab.framwork;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.obladex.prometheus.common.utils.MLog;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the Play Store's in-app billing service (version 3). It binds to the service, asks it
 * for products and owned purchases, runs the purchase flow and consumes purchases. Every purchase
 * must carry a signature that verifies with the app's public key; one that does not is refused.
 * Results are reported on the main thread, and one asynchronous operation runs at a time.
 */
public class IabHelper {
    private static final String TAG = IabHelper.class.getSimpleName();

    /**
     * Codes the billing service returns that this class compares against or reports.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    /**
     * Negative codes are produced by this class itself, so they never collide with the
     * non-negative service codes above.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Billing API version sent with every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * Only in-app items are queried, bought or consumed; subscriptions never are.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryProductFinishedListener {
        void onQueryProductFinished(IabResult result, ProductDetail productDetail);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, PurchasedInfo purchaseInfo);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(PurchasedInfo purchase, IabResult result);
    }

    /**
     * Thrown by startAsync when an operation starts while another holds the flag.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The application context, so binding and unbinding do not depend on the caller's activity.
     */
    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Posts results to the main thread whatever thread did the work.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the connection reports in, and again after disconnection or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConnection;
    /**
     * True from startAsync until endAsync; read and written only under the object's lock.
     */
    private boolean mAsyncInProgress;
    /**
     * Set by disposeWhenFinished during an operation so endAsync disposes afterwards.
     */
    private boolean mDisposeAfterAsync;
    /**
     * Non-null only between a started purchase screen and handleActivityResult; it marks a pending
     * purchase.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // The application context is kept, not the one passed in.
        mContext = context.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds to the billing service and checks that it sells in-app products. Without the service
     * the result is BILLING_UNAVAILABLE.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // On success the listener hears from this callback; the failure branch below calls it
        // directly instead.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // asInterface yields null for a null binder, which is reported as billing
                    // unavailable.
                    response = mService == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
                            : mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // Android delivers connection callbacks on the main thread, so setup results
                // arrive there too.
                listener.onIabSetupFinished(new IabResult(response, "Setup finished"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Looking for a handler first avoids binding when no billing service is installed.
        List<?> services = mContext.getPackageManager().queryIntentServices(intent, 0);
        // When bindService returns false no connection callback will come, so the listener is
        // called here.
        if (services == null || services.isEmpty() || !mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared so dispose does not unbind a connection that was never made.
            mServiceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
        }
    }

    /**
     * The detail is null when the service does not offer the product.
     */
    public void queryProductInfoAsync(final String productId, final QueryProductFinishedListener listener)
            throws IabAsyncInProgressException {
        runAsync("queryProductInfo", new Runnable() {
            @Override
            public void run() {
                IabResult result;
                ProductDetail detail = null;
                try {
                    Bundle query = new Bundle();
                    ArrayList<String> ids = new ArrayList<>();
                    ids.add(productId);
                    query.putStringArrayList("ITEM_ID_LIST", ids);
                    // Asks for this one product only.
                    Bundle answer = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
                    int response = answer.getInt("RESPONSE_CODE");
                    ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
                    if (response == BILLING_RESPONSE_RESULT_OK && details != null) {
                        // Keeps the last entry whose id matches; other products in the answer are
                        // ignored.
                        for (String json : details) {
                            ProductDetail candidate = new ProductDetail(json);
                            if (productId.equals(candidate.getProductId())) {
                                detail = candidate;
                            }
                        }
                    }
                    // A missing list is a bad response even with code OK; otherwise the service
                    // code is passed on, so OK with no matching product gives success and a null
                    // detail.
                    result = new IabResult(details == null ? IABHELPER_BAD_RESPONSE : response, "Product query");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying product");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad product detail");
                }
                final IabResult finalResult = result;
                final ProductDetail finalDetail = detail;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryProductFinished(finalResult, finalDetail);
                    }
                });
            }
        });
    }

    /**
     * Reads the in-app purchases the user owns. A purchase whose signature does not verify fails
     * the whole query. Product details are not queried: querySkuDetails and the product lists are
     * accepted for the caller's form only.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        runAsync("queryInventory", new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
                try {
                    String continuationToken = null;
                    // Pages through owned purchases: a null token asks for the first page, and
                    // each answer may carry the token for the next.
                    do {
                        Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
                        int response = owned.getInt("RESPONSE_CODE");
                        ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // A non-OK code is reported as is; OK with a missing list becomes
                        // BAD_RESPONSE, e.g. code 0 without a signature list gives -1002.
                        if (response != BILLING_RESPONSE_RESULT_OK || data == null || signatures == null) {
                            result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
                                    "Error refreshing inventory");
                            break;
                        }
                        for (int i = 0; i < data.size(); i++) {
                            // Purchase data and signatures are paired by index.
                            if (!verifyPurchase(data.get(i), signatures.get(i))) {
                                MLog.w(TAG, "Purchase signature verification failed: " + data.get(i));
                                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Purchase signature verification failed");
                                // This break leaves only the inner loop; paging stops because the
                                // loop condition needs a successful result.
                                break;
                            }
                            inventory.addPurchase(new PurchasedInfo(data.get(i), signatures.get(i)));
                        }
                        continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
                    } while (result.isSuccess() && !TextUtils.isEmpty(continuationToken));
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data");
                }
                final IabResult finalResult = result;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        // A failed query passes null, not the purchases gathered before the
                        // failure.
                        listener.onQueryInventoryFinished(finalResult, finalResult.isSuccess() ? inventory : null);
                    }
                });
            }
        });
    }

    /**
     * Asks the service to buy the product. When the service answers with a purchase screen, the
     * result arrives through handleActivityResult; otherwise the listener hears at once.
     */
    public void launchPurchaseFlow(Activity activity, String productId, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // Takes the flag on the caller's thread; it stays set until handleActivityResult or the
        // failure path below clears it.
        startAsync("launchPurchaseFlow");
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), productId,
                    ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (response == BILLING_RESPONSE_RESULT_OK && pendingIntent != null) {
                mPurchaseListener = listener;
                // The screen's result reaches the activity's onActivityResult, which has to pass
                // it to handleActivityResult, or the flag stays set and every later operation
                // throws.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            // OK without a buy intent counts as a bad response; any other code is passed on, e.g.
            // ITEM_ALREADY_OWNED.
            result = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
                    "Unable to buy item");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent");
        }
        // The flag is cleared before the listener runs, so the listener can start another
        // operation.
        endAsync();
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Ends a purchase flow with the result of the purchase screen. A purchase is accepted only
     * with a signature that verifies.
     */
    public void handleActivityResult(int resultCode, Intent data) {
        // Without a pending listener no purchase of this helper is running, so the result is
        // ignored and the flag is left as it is.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        if (listener == null) {
            return;
        }
        // Cleared first, so a second delivery of the same result is ignored.
        mPurchaseListener = null;
        endAsync();
        IabResult result;
        PurchasedInfo purchase = null;
        // Checked in order: missing data, then the screen's result code, then the service's
        // response code.
        if (data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled");
        } else {
            // A missing RESPONSE_CODE extra is taken as OK.
            int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                result = new IabResult(response, "Problem purchasing item");
            } else if (!verifyPurchase(purchaseData, signature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
            } else {
                try {
                    purchase = new PurchasedInfo(purchaseData, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data");
                }
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
    }

    public void consumeAsync(final PurchasedInfo purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        runAsync("consume", new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // Without a token the service is not called.
                if (TextUtils.isEmpty(purchase.getToken())) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Purchase has no token");
                } else {
                    try {
                        int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                        // The service's code is reported as is; only OK means the purchase was
                        // consumed.
                        result = new IabResult(response, "Consume " + purchase.getProductId());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming");
                    }
                }
                final IabResult finalResult = result;
                finishAsync(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, finalResult);
                    }
                });
            }
        });
    }

    /**
     * Unbinds from the service now, or once the running operation has finished.
     */
    public synchronized void disposeWhenFinished() {
        // Shares the lock with endAsync, so an operation cannot end between this check and setting
        // the deferred flag.
        if (mAsyncInProgress) {
            mDisposeAfterAsync = true;
        } else {
            dispose();
        }
    }

    private synchronized void dispose() {
        if (mServiceConnection != null) {
            mContext.unbindService(mServiceConnection);
            mServiceConnection = null;
        }
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Check and set happen under one lock, so two threads cannot both start.
     */
    private synchronized void startAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + " while another operation is in progress");
        }
        mAsyncInProgress = true;
    }

    private synchronized void endAsync() {
        mAsyncInProgress = false;
        // A deferred dispose runs here, after the operation has ended.
        if (mDisposeAfterAsync) {
            mDisposeAfterAsync = false;
            dispose();
        }
    }

    private void runAsync(String operation, Runnable work) throws IabAsyncInProgressException {
        startAsync(operation);
        // The flag is taken before the thread starts, so a refusal throws on the caller's thread
        // and no work begins.
        new Thread(work, TAG + "-" + operation).start();
    }

    private void finishAsync(final Runnable report) {
        // endAsync runs on the main thread just before the listener, so the flag is clear, and any
        // deferred dispose done, when the listener is called.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                endAsync();
                report.run();
            }
        });
    }

    /**
     * True only for data signed with the key whose public half the app was given. Without a key,
     * data or signature, nothing verifies.
     */
    private boolean verifyPurchase(String purchaseData, String signature) {
        if (TextUtils.isEmpty(mSignatureBase64) || TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded from the constructor's Base64 X.509 form anew on each check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            // Verifies SHA1withRSA over the UTF-8 bytes of the exact purchase string against the
            // Base64-decoded signature.
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(purchaseData.getBytes("UTF-8"));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            MLog.w(TAG, "Purchase verification error: " + e);
            return false;
        }
    }
}
