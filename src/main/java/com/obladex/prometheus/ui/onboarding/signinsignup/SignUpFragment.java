/*
 * Handles the sign-up variant of the shared screen: it shows the full-name and terms views, builds
 * a terms line with two clickable links, applies the full password rule, and posts email and
 * password to the sign-up API once onInfoVerifyPassed is called. On success the listener stores
 * the email and token, sets the token on the API singleton, copies a non-empty full name onto the
 * current profile and continues with the default-settings upload. On failure it closes the loading
 * dialog and shows an alert chosen from the error status. Link taps and account creation are
 * logged as user events.
 */
package com.obladex.prometheus.ui.onboarding.signinsignup;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.PrometheusApi;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.auth.SignUpRequest;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.ValidateHelper;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.ProfileService;

public class SignUpFragment extends AbsSignInSignUpFragment {

    private static final String REDIRECT_TERM_OF_USE = "http://vendor.example/legal/terms_of_use";

    private static final String REDIRECT_LEGAL_PRIVACY = "http://vendor.example/legal/privacy_policy";

    public static SignUpFragment newInstance() {
        SignUpFragment fragment = new SignUpFragment();

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logged on every view creation, so coming back to this screen with a new view logs it
        // again.
        UserEventManager.sharedInstance().logSuccessEvent("m_evlaria_signup_account");
    }

    @Override
    protected int getToolbarTitleResId() {
        return R.string.join;
    }

    @Override
    protected void updateViewState() {
        mEditFullName.setVisibility(View.VISIBLE);
        mForgotPassword.setVisibility(View.GONE);
        mTermsOfUse.setVisibility(View.VISIBLE);
        updateTermsView();
    }

    private void updateTermsView() {
        // Starting with setText replaces anything appended earlier, so calling updateTermsView
        // again does not duplicate the links.
        mTermsOfUse.setText(R.string.terms_of_use_and_privacy_policy);
        // The finished text reads: prefix text, a line break, the terms link, the localized "and"
        // with spaces, then the privacy link.
        mTermsOfUse.append("\n");
        String termsOfUse = getString(R.string.terms_of_use);
        String privacyPolicy = getString(R.string.privacy_policy);

        SpannableString termsSpan = new SpannableString(termsOfUse);

        ClickableSpan termsOfUseClick = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link look first; the following lines then drop the
                // underline and force bold text in the button color.
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
                ds.setColor(ContextCompat.getColor(getActivity(), R.color.button_material_dark2));
            }

            @Override
            public void onClick(View v) {
                showTermsOfUse();
            }
        };
        // The span covers the whole terms string; EXCLUSIVE_EXCLUSIVE keeps text appended right
        // after it, such as the " and " separator, out of the clickable range.
        termsSpan.setSpan(termsOfUseClick, 0, termsOfUse.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPolicySpan = new SpannableString(privacyPolicy);

        ClickableSpan privacyPolicyClick = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setTypeface(Typeface.DEFAULT_BOLD);
                ds.setColor(ContextCompat.getColor(getActivity(),R.color.button_material_dark2));
            }

            @Override
            public void onClick(View v) {
                showPolicy();
            }
        };
        privacyPolicySpan.setSpan(privacyPolicyClick, 0, privacyPolicy.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTermsOfUse.append(termsSpan);
        mTermsOfUse.append(" " + getString(R.string.and) + " ");
        mTermsOfUse.append(privacyPolicySpan);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans, so
        // neither link would open.
        mTermsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected int getSocialLoginTxtFormat() {
        return R.string.sign_un_with;
    }

    @Override
    protected boolean isValidPassword(String password) {
        // Sign-up uses the full password rule with its own error message, where sign-in only
        // checks length.
        return ValidateHelper.isValidPassword(password);
    }

    @Override
    protected String getInvalidPasswordMessage() {
        return getString(R.string.error_invalid_password);
    }

    @Override
    protected void onInfoVerifyPassed() {
        startSignUp();
    }

    private RequestListener<SignUpRequest> mSignUpLRequestListener = new RequestListener<SignUpRequest>() {

        @Override
        public void onResponse(SignUpRequest response) {
            // Unlike sign-in, the local database is not reset here, and the loading dialog is not
            // dismissed before startUpdatingDefaultSettingsOnServer is called.
            User.saveEmailAndAuthToken(mEmail, response.authToken);
            PrometheusApi.getInstance().setAuthorization(response.authToken);
            // A null or empty full name leaves the profile name untouched.
            if (!TextUtils.isEmpty(mFullName)) {
                ProfileService.getInstance().getCurrentProfile().setName(mFullName);
            }
            startUpdatingDefaultSettingsOnServer();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Error handling follows sign-in: a null error or missing errorMessage means the
            // network alert.
            dismissLoadingDialog();
            ShineRequestError requestError = (ShineRequestError) error;
            if (requestError == null || requestError.errorMessage == null) {
                DialogUtils.alertNetworkError(getActivity());
                MLog.i(TAG, "sign up failed, network error!");
            } else {
                // Status 409 shows the account-already-used alert; other statuses show the generic
                // error.
                if (requestError.errorMessage.getStatus() == 409) {
                    DialogUtils.alert(getActivity(), R.string.alert_oops, R.string.alert_someone_else_has_used_account, android.R.string.ok);
                } else {
                    DialogUtils.alertUnexpectedError(getActivity());
                }
                MLog.i(TAG, "sign up failed, errorMessage: " + requestError.errorMessage.getMessage());
            }
        }
    };

    protected void startSignUp() {
        showLoadingDialog();
        // Unlike startSignIn, the attempt itself is not logged here.
        APIClient.AuthApi.signUp(mEmail, mPassword, mSignUpLRequestListener);
    }

    @Override
    protected void handleOnSignInSignUpSuccess() {
        // Base success handling runs before the new-account event is logged with method manual.
        super.handleOnSignInSignUpSuccess();
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_new_account", "method", "manual");
    }

    /**
     * Each link logs its own event before opening its address through
     * PrometheusUtils.redirectToLink.
     */
    private void showPolicy() {
        UserEventManager.sharedInstance().logEvent("OpenPrivacyPolicy");
        redirectToLink(getActivity(), REDIRECT_LEGAL_PRIVACY);
    }

    private void showTermsOfUse() {
        UserEventManager.sharedInstance().logEvent("OpenTermsAndConditions");
        redirectToLink(getActivity(), REDIRECT_TERM_OF_USE);
    }

    private static void redirectToLink(Activity context, String link) {
        PrometheusUtils.redirectToLink(context, link);
    }
}
