package com.obladex.prometheus.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.obladex.prometheus.api.core.PrometheusApi;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.auth.SignUpRequest;
import com.obladex.prometheus.model.User;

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
}
