package com.obladex.prometheus.ui.onboarding.signinsignup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.PrometheusApi;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.auth.ThirdPartySignInRequest;
import com.obladex.prometheus.api.request.fitness.SettingsRequest;
import com.obladex.prometheus.common.social.AbsSocialSdkInterface;
import com.obladex.prometheus.common.social.SocialSdkManager;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.ValidateHelper;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.domain.GetListener;
import com.obladex.prometheus.domain.providers.DeviceProvider;
import com.obladex.prometheus.domain.providers.UserInfoProvider;
import com.obladex.prometheus.domain.providers.UserProfileProvider;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.SettingsService;
import com.obladex.prometheus.ui.onboarding.SetupWizardFragment;
import com.obladex.prometheus.ui.onboarding.ToolbarConfiguration;
import com.obladex.prometheus.ui.onboarding.linking.SelectDeviceTypeFragment;
import com.obladex.prometheus.ui.signinsignup.UserInfoFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The email form shared by sign-in and sign-up. The toolbar's next button checks the email, the
 * password (by the subclass's rule) and, when shown, the name; the subclass then talks to the
 * server. Once signed in, the user's info, profile and devices are fetched and the wizard goes on to
 * the user info screen when the account has no profile yet, to the device choice when no device was
 * ever linked, or ends. Below the form, a button for each third party that offers sign-in here
 * authorizes with it and signs in on the server with its token, making an account for a new one.
 */
public abstract class AbsSignInSignUpFragment extends SetupWizardFragment
        implements AbsSocialSdkInterface.AuthCallback {

    protected static final String TAG = "SignInSignUp";

    private static final String REDIRECT_FORGOT_PASSWORD = "http://vendor.example/account/forgot_password";

    protected EditText mEditEmail;
    protected EditText mEditPassword;
    protected View mFullNameContainer;
    protected EditText mEditFullName;
    protected TextView mForgotPassword;
    protected TextView mTermsOfUse;

    protected String mEmail;
    protected String mPassword;
    protected String mFullName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in_sign_up, container, false);
        mEditEmail = (EditText) view.findViewById(R.id.edit_email);
        mEditPassword = (EditText) view.findViewById(R.id.edit_password);
        mFullNameContainer = view.findViewById(R.id.full_name_container);
        mEditFullName = (EditText) view.findViewById(R.id.edit_full_name);
        mForgotPassword = (TextView) view.findViewById(R.id.forgot_password);
        mTermsOfUse = (TextView) view.findViewById(R.id.terms_of_use);
        mForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrometheusUtils.redirectToLink(getActivity(), REDIRECT_FORGOT_PASSWORD);
            }
        });
        ViewGroup socialContainer = (ViewGroup) view.findViewById(R.id.social_login_container);
        for (final AbsSocialSdkInterface thirdParty : SocialSdkManager.sharedInstance().getSupportLoginThirdParties()) {
            Button button = new Button(getActivity());
            button.setText(getString(getSocialLoginTxtFormat(), getString(thirdParty.getThirdPartNameResId())));
            button.setCompoundDrawablesWithIntrinsicBounds(thirdParty.getAuthButtonIconResId(), 0, 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoadingDialog();
                    thirdParty.startAuthorize(getActivity(), AbsSignInSignUpFragment.this);
                }
            });
            socialContainer.addView(button);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateViewState();
    }

    @Override
    public ToolbarConfiguration getToolbarConfiguration() {
        return new ToolbarConfiguration(getSetupWizardContext()) {
            @Override
            public String getTitle() {
                return getSetupWizardContext().getString(getToolbarTitleResId());
            }
        };
    }

    /**
     * Checks the form in order, showing the first problem found.
     */
    @Override
    public void onNext() {
        mEmail = mEditEmail.getText().toString().trim();
        mPassword = mEditPassword.getText().toString();
        mFullName = mEditFullName.getText().toString().trim();
        if (!ValidateHelper.isValidEmailAddress(mEmail)) {
            DialogUtils.alert(getActivity(), getString(R.string.error_invalid_email));
        } else if (!isValidPassword(mPassword)) {
            DialogUtils.alert(getActivity(), getInvalidPasswordMessage());
        } else if (mFullNameContainer.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mFullName)
                && !ValidateHelper.isValidName(mFullName)) {
            DialogUtils.alert(getActivity(), getString(R.string.error_invalid_name));
        } else if (!PrometheusUtils.isNetworkAvailable()) {
            DialogUtils.alertNetworkError(getActivity());
        } else {
            onInfoVerifyPassed();
        }
    }

    protected abstract int getToolbarTitleResId();

    /**
     * Shows or hides the parts of the form that only sign-in or sign-up has.
     */
    protected abstract void updateViewState();

    /**
     * A format taking a third party's name, for a sign-in with that party.
     */
    protected abstract int getSocialLoginTxtFormat();

    protected abstract boolean isValidPassword(String password);

    protected abstract String getInvalidPasswordMessage();

    /**
     * The form is valid and the network up: start talking to the server.
     */
    protected abstract void onInfoVerifyPassed();

    /**
     * Signs in on the server with the third party's token, then goes on as the email sign-up does
     * for a new account and as the email sign-in does for a known one.
     */
    @Override
    public void onAuthSuccess(final AbsSocialSdkInterface thirdParty, String authToken) {
        APIClient.AuthApi.signInWithThirdParty(thirdParty.getServiceName(), authToken,
                new RequestListener<ThirdPartySignInRequest>() {
                    @Override
                    public void onResponse(ThirdPartySignInRequest response) {
                        DatabaseHelper.getHelper().resetDatabase();
                        User.saveEmailAndAuthToken(null, response.authToken);
                        PrometheusApi.getInstance().setAuthorization(response.authToken);
                        if (response.isNewUser) {
                            startUpdatingDefaultSettingsOnServer();
                        } else {
                            startGettingUserInfo();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onAuthFailed(thirdParty);
                    }
                });
    }

    @Override
    public void onAuthAppNotInstalled(AbsSocialSdkInterface thirdParty) {
        dismissLoadingDialog();
        DialogUtils.alert(getActivity(), getString(R.string.app_not_installed, getString(thirdParty.getThirdPartNameResId())));
    }

    @Override
    public void onAuthCancel(AbsSocialSdkInterface thirdParty) {
        dismissLoadingDialog();
    }

    @Override
    public void onAuthFailed(AbsSocialSdkInterface thirdParty) {
        dismissLoadingDialog();
        DialogUtils.alert(getActivity(), getString(R.string.third_party_auth_failed, getString(thirdParty.getThirdPartNameResId())));
    }

    protected void showLoadingDialog() {
        DialogUtils.alertProgress(getActivity(), R.string.loading_message, false);
    }

    protected void dismissLoadingDialog() {
        DialogUtils.dismissProgress(getActivity());
    }

    /**
     * Tells the server this new account's timezone, then goes on as after a sign-in whatever the
     * answer.
     */
    protected void startUpdatingDefaultSettingsOnServer() {
        Map<String, Object> changedValues = new HashMap<>();
        changedValues.put("timezone_offset", PrometheusUtils.CURRENT_TIMEZONE_OFFSET);
        SettingsService.getInstance().putChangedValueToServer(new RequestListener<SettingsRequest>() {
            @Override
            public void onResponse(SettingsRequest response) {
                startGettingUserInfo();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                startGettingUserInfo();
            }
        }, changedValues);
    }

    /**
     * Fetches the user's info, then the profile (an account without one goes on all the same) and
     * the devices. A failure of the first or last shows a network error.
     */
    protected void startGettingUserInfo() {
        UserInfoProvider.getInstance().get(true, new GetListener<UserInfoProvider.UserInfoModel>() {
            @Override
            public void onSuccess(UserInfoProvider.UserInfoModel data) {
                UserProfileProvider.getInstance().get(data.userId, true, new GetListener<Profile>() {
                    @Override
                    public void onSuccess(Profile profile) {
                        startGettingDevices();
                    }

                    @Override
                    public void onFailed(String errStr) {
                        startGettingDevices();
                    }
                });
            }

            @Override
            public void onFailed(String errStr) {
                onGettingUserInfoFailed();
            }
        });
    }

    private void startGettingDevices() {
        DeviceProvider.getInstance().get(true, new GetListener<List<Pedometer>>() {
            @Override
            public void onSuccess(List<Pedometer> devices) {
                handleOnSignInSignUpSuccess();
            }

            @Override
            public void onFailed(String errStr) {
                onGettingUserInfoFailed();
            }
        });
    }

    private void onGettingUserInfoFailed() {
        dismissLoadingDialog();
        DialogUtils.alertNetworkError(getActivity());
    }

    protected void handleOnSignInSignUpSuccess() {
        dismissLoadingDialog();
        if (TextUtils.isEmpty(ProfileService.getInstance().getCurrentProfile().getServerId())) {
            mSetupWizardController.navigateTo(UserInfoFragment.newInstance(), null, true);
        } else if (mSetupWizardController.isUserNotFullySetup()) {
            mSetupWizardController.navigateTo(SelectDeviceTypeFragment.newInstance(), null, true);
        } else {
            mSetupWizardController.exitSetup(0);
        }
    }
}
