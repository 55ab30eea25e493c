/*
 * Runs IabHelper against a fake InAppBillingService bound through Robolectric, collecting each
 * callback's output in mResults in order. setUpHelper makes the bind intent resolve, starts setup
 * and waits for success, so each test's own results begin at index 1. One test finds nothing owned
 * and a purchase that ends canceled; the other marks an item paid and sees the inventory query
 * fail verification.
 */
package com.obladex.prometheus.iab.framwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    private final List<Object> mResults = new ArrayList<>();

    @After
    public void tearDown() {
        InAppBillingService.reset();
    }

    private IabHelper setUpHelper() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        // The resolve entry and the bound component together answer the helper's bind request to
        // com.android.vending with the fake service instance.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingService());
        // A freshly generated public key whose private half signs nothing, so no signed purchase
        // the helper checks can verify against it.
        String key = Base64.encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded(),
                Base64.NO_WRAP);
        IabHelper helper = new IabHelper(app, key);
        helper.startSetup(result -> mResults.add(result));
        await(1);
        assertTrue(((IabResult) mResults.get(0)).isSuccess());
        return helper;
    }

    /**
     * Waits at most 200 rounds, each a 10 ms sleep plus a main-looper idle, for the expected
     * number of results.
     */
    private void await(int results) throws InterruptedException {
        for (int i = 0; i < 200 && mResults.size() < results; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(results, mResults.size());
    }

    @Test
    public void nothingIsOwnedAndAPurchaseEndsUnpaid() throws Exception {
        IabHelper helper = setUpHelper();
        helper.queryInventoryAsync(true, null, null, (result, inventory) -> mResults.add(inventory));
        await(2);
        assertNull(((Inventory) mResults.get(1)).getPurchasedInfo("lap_counting"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.launchPurchaseFlow(activity, "lap_counting", 1, (result, purchase) -> {
            mResults.add(result);
            mResults.add(purchase);
        }, "payload");
        // There is no await before this check: the canceled result and the null purchase are
        // already at indices 2 and 3 when launchPurchaseFlow returns.
        assertTrue(((IabResult) mResults.get(2)).isCanceled());
        assertNull(mResults.get(3));
    }

    @Test
    public void aPurchaseWithoutAValidSignatureIsRefused() throws Exception {
        IabHelper helper = setUpHelper();
        InAppBillingService.setPaid(RuntimeEnvironment.getApplication().getPackageName(), "lap_counting", "payload");
        helper.queryInventoryAsync(true, null, null, (result, inventory) -> {
            mResults.add(result);
            mResults.add(inventory);
        });
        await(3);
        // The result is at index 1 and the inventory at index 2. The paid item's signature does
        // not match the generated key, so the query fails verification and yields no inventory.
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, ((IabResult) mResults.get(1)).getResponse());
        assertNull(mResults.get(2));
    }
}
