package com.obladex.prometheus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.evlaria.ble.SimulatedTrackerInstaller;
import com.evlaria.ble.simulator.SimulatedTracker;
import com.obladex.prometheus.api.core.PrometheusApi;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.auth.SignUpRequest;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.communite.ble.LinkCommunicator;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.ProfileService;

import java.time.Duration;

/**
 * Signs a user up on the running stand-in API server and keeps the token as SignUpFragment does.
 */
public final class TestAccount {
    private TestAccount() {
    }

    public static String signUp(final String email) {
        final String[] token = new String[1];
        APIClient.AuthApi.signUp(email, "secret12", new RequestListener<SignUpRequest>() {
            @Override
            public void onResponse(SignUpRequest response) {
                token[0] = response.authToken;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                throw new AssertionError("sign-up refused", error);
            }
        });
        for (long end = System.currentTimeMillis() + 20000; token[0] == null; ) {
            assertTrue("no sign-up answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        User.saveEmailAndAuthToken(email, token[0]);
        PrometheusApi.getInstance().setAuthorization(token[0]);
        return token[0];
    }

    /**
     * Signs Ann up and keeps her as the user with a profile set up: her name and handle.
     */
    public static void signUpWithProfile() {
        signUp("ann@example.com");
        User.saveUserFromServer("u1", "ann@example.com");
        Profile profile = new Profile();
        profile.setName("Ann Lee");
        profile.setHandle("annie");
        profile.setServerId("p1");
        ProfileService.getInstance().saveOrUpdate(profile);
    }

    /**
     * Puts the tracker within reach and links it to the signed-up user as the app's setup does;
     * the tracker is then the current device, known to the server.
     */
    public static void link(Device device, SimulatedTracker tracker) throws InterruptedException {
        SimulatedTrackerInstaller.install(tracker, "00:11:22:33:44:55");
        final int[] result = {-1};
        CommunicateManager.getInstance().startLinkDevice(device, new LinkCommunicator.LinkClient() {
            @Override
            public void onDeviceScanned(LinkCommunicator.ScannedItem item) {
                startLink(item.sdkDevice);
            }

            @Override
            public void onLinkResult(int failureCode) {
                result[0] = failureCode;
            }
        });
        for (int i = 0; i < 3000 && result[0] == -1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertEquals(0, result[0]);
    }
}
