package com.obladex.prometheus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.auth.SignInRequest;
import com.obladex.prometheus.api.request.auth.SignUpRequest;
import com.obladex.prometheus.stub.CloudApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class APIClientTest {
    private final CloudApiServer mServer = new CloudApiServer();

    @Before
    public void setUp() throws Exception {
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void signsUpThenSignsInAndRefusesTakenEmailAndWrongPassword() throws Exception {
        Outcome<SignUpRequest> signUp = new Outcome<>();
        APIClient.AuthApi.signUp("ann@example.com", "secret12", signUp);
        assertNotNull(signUp.await().authToken);

        Outcome<SignInRequest> signIn = new Outcome<>();
        APIClient.AuthApi.signIn("ann@example.com", "secret12", signIn);
        assertNotNull(signIn.await().authToken);

        Outcome<SignUpRequest> taken = new Outcome<>();
        APIClient.AuthApi.signUp("ANN@example.com", "other123", taken);
        taken.await();
        assertEquals(409, taken.error.errorMessage.getStatus());

        Outcome<SignInRequest> wrong = new Outcome<>();
        APIClient.AuthApi.signIn("ann@example.com", "wrong123", wrong);
        wrong.await();
        assertEquals(4011, wrong.error.errorMessage.getStatus());
    }

    /** Runs the main looper, where Volley delivers, until the request has answered. */
    private static class Outcome<T> implements RequestListener<T> {
        T response;
        ShineRequestError error;

        T await() throws InterruptedException {
            for (int i = 0; i < 1000 && response == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return response;
        }

        @Override
        public void onResponse(T response) {
            this.response = response;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = (ShineRequestError) error;
        }
    }
}
