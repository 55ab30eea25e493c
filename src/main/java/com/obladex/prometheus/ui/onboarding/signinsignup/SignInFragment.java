/*
 * Handles the sign-in variant of the shared sign-in/sign-up screen: it hides the name and terms
 * views, checks only password length, and sends the credentials to the auth API when
 * onInfoVerifyPassed is called. A single listener field handles the reply. On success it continues
 * to user-info loading; on failure it closes the loading dialog and chooses an alert. After the
 * shared success handling, a manual sign-in event is logged.
 */
package com.obladex.prometheus.ui.onboarding.signinsignup;

import android.view.View;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.PrometheusApi;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.auth.SignInRequest;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.ValidateHelper;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.User;

public class SignInFragment extends AbsSignInSignUpFragment {

    public static final String SIGN_IN_EMAIL = "sign_in_email";

    public static SignInFragment newInstance() {
        SignInFragment fragment = new SignInFragment();

        return fragment;
    }

    @Override
    protected int getToolbarTitleResId() {
        return R.string.sign_in;
    }

    @Override
    protected void updateViewState() {
        mTermsOfUse.setVisibility(View.GONE);
        mFullNameContainer.setVisibility(View.GONE);
        mForgotPassword.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getSocialLoginTxtFormat() {
        return R.string.sign_in_with;
    }

    @Override
    protected boolean isValidPassword(String password) {
        // Sign-in only checks the length, unlike sign-up, which uses
        // ValidateHelper.isValidPassword.
        return ValidateHelper.isValidLengthPassword(password);
    }

    @Override
    protected String getInvalidPasswordMessage() {
        return getString(R.string.error_invalid_length_password);
    }

    @Override
    protected void onInfoVerifyPassed() {
        startSignIn();
    }

    private RequestListener<SignInRequest> mSignInRequestListener = new RequestListener<SignInRequest>() {

        @Override
        public void onResponse(SignInRequest response) {
            // The local database is reset before the new email and token are saved, and the token
            // is set on the API singleton before startGettingUserInfo runs.
            DatabaseHelper.getHelper().resetDatabase();
            User.saveEmailAndAuthToken(mEmail, response.authToken);
            PrometheusApi.getInstance().setAuthorization(response.authToken);
            startGettingUserInfo();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Closes the dialog opened in startSignIn before any alert is shown.
            dismissLoadingDialog();
            ShineRequestError requestError = (ShineRequestError) error;
            // A null error, or one without a parsed errorMessage, is treated as a network failure.
            if (requestError == null || requestError.errorMessage == null) {
                DialogUtils.alertNetworkError(getActivity());
                MLog.i(TAG, "login failed, network error!");
            } else {
                // Status 4011 gets the invalid email/password alert and any other status gets the
                // generic unexpected-error alert; both cases log the server message.
                if (requestError.errorMessage.getStatus() == 4011) {
                    DialogUtils.alert(getActivity(), R.string.alert_oops, R.string.alert_invalid_email_password, android.R.string.ok);
                } else {
                    DialogUtils.alertUnexpectedError(getActivity());
                }
                MLog.i(TAG, "login failed, errorMessage: " + requestError.errorMessage.getMessage());
            }
        }
    };

    protected void startSignIn() {
        showLoadingDialog();
        APIClient.AuthApi.signIn(mEmail, mPassword, mSignInRequestListener);
        MLog.i(TAG, "startSignIn, email:" + mEmail);
    }

    @Override
    protected void handleOnSignInSignUpSuccess() {
        // Base handling runs first; the event then records the method as manual.
        super.handleOnSignInSignUpSuccess();
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_signin", "method", "manual");
    }
}
