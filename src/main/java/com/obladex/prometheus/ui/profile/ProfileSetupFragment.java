/*
 * Lets a user fill in a full name and a username, set a privacy toggle, and send them to the
 * server as a profile update. The fields start from the cached current profile. A text watcher
 * keeps the create button enabled only while both trimmed fields are non-empty, and a click runs
 * local validation before the request is made. On success the server's profile fields are copied
 * into the cached profile, which is saved, and a FirstSetupEvent is posted on the UI bus; on
 * failure an alert is shown. The fragment also adds an options menu and tints its overflow icon to
 * the current skin's menu icon color.
 */
package com.obladex.prometheus.ui.profile;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.elvishew.okskin.OkSkin;
import com.elvishew.okskin.Skin;
import com.elvishew.okskin.skinaware.SkinAware;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.event.FirstSetupEvent;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.ColorFilterUtils;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.ValidateHelper;
import com.obladex.prometheus.common.widget.ProfileToggleView;
import com.obladex.prometheus.model.MetaMessage;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.ui.HomeStoryActivity;
import com.obladex.prometheus.ui.setting.SettingsActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProfileSetupFragment extends Fragment {

    private EditText nameEditText;

    private EditText userNameEditText;

    private ProfileToggleView privacyToggleView;

    private Button createButton;

    public static final String TAG = "ProfileSetupFragment";

    /**
     * Privacy flag sent with the update: 1 when the toggle is checked and 0 otherwise. It changes
     * only through the toggle listener, so it stays 0 until the toggle reports a change.
     */
    private int privacySettingValue = 0;

    /**
     * Re-tints the overflow icon whenever the skin changes. It is registered in onViewCreated and
     * removed in onDestroyView, so it runs only while the view exists.
     */
    private SkinAware mSkinAware = new SkinAware() {
        @Override
        public void onSkinChanged(Skin skin) {
            MLog.i(TAG, "onSkinChanged");
            // Skin changes can arrive after the fragment is detached, and setOverflowButtonColor
            // needs the activity for resources and its window.
            if (getActivity() == null) {
                MLog.i(TAG, "Fragment not attached");
                return;
            }
            setOverflowButtonColor();
        }
    };

    /**
     * Shared by both text fields, so an edit to either one re-checks the create button.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable shouldEditable) {
            considerDisableCreatBtn();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        private void considerDisableCreatBtn() {
            // Guards against a text event arriving before initViews has looked up the fields.
            if (nameEditText != null && userNameEditText != null) {

                String fullNameString = trim(nameEditText.getText().toString());
                String userName = trim(userNameEditText.getText().toString());

                // Whitespace-only input counts as empty because both values are trimmed first; for
                // example, a name of "  " leaves the button disabled.
                createButton.setEnabled(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(fullNameString));
            }
        }
    };

    View.OnClickListener createProfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateProfile();
        }
    };

    ProfileToggleView.OnProfileToggleViewChangeListener enableSettingPrivacyListner = new ProfileToggleView.OnProfileToggleViewChangeListener() {
        @Override
        public void onCheckedChange(ProfileToggleView toggleView, boolean isChecked) {
            privacySettingValue = getPrivacyFromChecked(isChecked);
        }
    };

    /**
     * Result handler for the request started by updateProfile; both paths first dismiss the
     * progress dialog opened there.
     */
    private RequestListener<ProfileRequest> updateProfileListener = new RequestListener<ProfileRequest>() {

        @Override
        public void onResponse(ProfileRequest response) {
            DialogDisplayer.dismissProgress();
            // Only the server-issued fields are copied onto the cached profile object, which is
            // then persisted, so its other local fields are kept.
            Profile profile = ProfileService.getInstance().getCurrentProfile();
            profile.setServerId(response.profile.getServerId());
            profile.setHandle(response.profile.getHandle());
            profile.setLocalId(response.profile.getLocalId());
            profile.setUpdatedAt(response.profile.getUpdatedAt());
            profile.setAvatar(response.profile.getAvatar());
            profile.setCover(response.profile.getCover());
            profile.setName(response.profile.getName());
            profile.setPrivacy(response.profile.getPrivacy());
            ProfileService.getInstance().saveOrUpdate(profile);
            // Posted only after the profile is saved, so subscribers read the updated profile.
            BusProvider.getUIBusInstance().post(new FirstSetupEvent());
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            DialogDisplayer.dismissProgress();
            // The error is cast directly; its meta message carries the server's result code and
            // may be null.
            ShineRequestError error = ((ShineRequestError) volleyError);
            MetaMessage message = error.metaMessage;
            // 2400: the chosen username is already taken
            if (message != null && message.getCode() == 2400) {
                DialogUtils.alert(getActivity(), R.string.alert_oops, R.string.alert_social_username_exist,
                        R.string.try_again);
                return;
            }
            // Any other failure, including one with no meta message, gets the generic network
            // alert.
            DialogUtils.alertNetworkError(getActivity());
        }
    };

    public ProfileSetupFragment() {
    }

    public static ProfileSetupFragment newInstance() {
        return new ProfileSetupFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_setup, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order matters: views are looked up first, listeners are attached next, and only then
        // are the fields filled. This way the text watcher sees the prefilled text and can enable
        // the button.
        initViews(view);
        setUpEvent();
        refreshWidget();
        OkSkin.addSkinAware(getActivity(), mSkinAware);
    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onViewCreated, so the listener does not outlive the
        // view.
        OkSkin.removeSkinAware(getActivity(), mSkinAware);
        super.onDestroyView();
    }

    private void initViews(View rootView) {
        nameEditText = (EditText) rootView.findViewById(R.id.edit_profile_name_et);
        userNameEditText = (EditText) rootView.findViewById(R.id.edit_profile_username_et);
        privacyToggleView = (ProfileToggleView) rootView.findViewById(R.id.enable_privacy_sharing);
        createButton = (Button) rootView.findViewById(R.id.profile_create_bt);
    }

    private void setUpEvent() {
        PrometheusUtils.setTextCursorToTheEnd(userNameEditText);
        // Starts disabled; the text watcher enables it once both fields hold non-whitespace text.
        createButton.setEnabled(false);
        PrometheusUtils.setTextCursorToTheEnd(nameEditText);
        nameEditText.addTextChangedListener(textWatcher);
        userNameEditText.addTextChangedListener(textWatcher);
        createButton.setOnClickListener(createProfileListener);
        privacyToggleView.setOnToggleViewChangeListener(enableSettingPrivacyListner);
    }

    private void refreshWidget() {
        Profile profile = ProfileService.getInstance().getCurrentProfile();
        nameEditText.setText(profile.getName());
        userNameEditText.setText(profile.getHandle());
        // A stored privacy value of 1 maps to a checked toggle, matching getPrivacyFromChecked.
        privacyToggleView.setChecked((profile.getPrivacy() == 1));
    }


    /**
     * Checks run in a fixed order (name length, name format, username length, username format) and
     * stop at the first failure, which puts the error on that field and focuses it. The request is
     * sent only when all four pass.
     */
    protected void updateProfile() {
        String name = trim(nameEditText.getText().toString());
        String username = trim(userNameEditText.getText().toString());
        if (!ValidateHelper.isValidNameLength(name)) {
            nameEditText.setError(getString(R.string.error_name_empty));
            nameEditText.requestFocus();
        } else if (!ValidateHelper.isValidName(name)) {
            nameEditText.setError(getString(R.string.error_name_invalid));
            nameEditText.requestFocus();
        } else if (!ValidateHelper.isValidUserNameLength(username)) {
            userNameEditText.setError(getString(R.string.error_username_length));
            userNameEditText.requestFocus();
        } else if (!ValidateHelper.isValidUserName(username)) {
            userNameEditText.setError(getString(R.string.username_invalid));
            userNameEditText.requestFocus();
        } else {
            // The progress dialog opened here is dismissed by updateProfileListener on either
            // response.
            Map<String, Object> changedValues = getChangedProfileValues();
            DialogDisplayer.alertProgress(getResources().getString(R.string.loading_message));
            APIClient.ProfileApi.updateUserProfile(changedValues, updateProfileListener);
        }

    }

    /**
     * Returns null for null input rather than throwing.
     */
    private String trim(String original) {
        return (original == null) ? null : original.trim();
    }

    protected int getPrivacyFromChecked(boolean isChecked) {
        return isChecked ? 1 : 0;
    }

    /**
     * The map holds every editable field, whether changed or not, plus the current time in seconds
     * as updatedAt. LinkedHashMap keeps the keys in insertion order.
     */
    private Map<String, Object> getChangedProfileValues() {
        Map<String, Object> changedValue = new LinkedHashMap<String, Object>();
        changedValue.put("name", trim(nameEditText.getText().toString()));
        changedValue.put("handle", trim(userNameEditText.getText().toString()));
        changedValue.put("privacy", privacySettingValue);
        changedValue.put("updatedAt", DateUtil.getCurrentTimeInSeconds());
        return changedValue;
    }

    /**
     * Finds the action bar overflow button by its content description, searching the whole window.
     * It then tints the button's image with the skin's menu icon color, falling back to the
     * resource color.
     */
    private void setOverflowButtonColor() {
        final String overflowDescription = getActivity().getString(R.string.abc_action_menu_overflow_description);
        final ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();

        final ArrayList<View> outViews = new ArrayList<View>();
        decorView.findViewsWithText(outViews, overflowDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // There is nothing to tint when no view in the window carries the overflow description.
        if (outViews.isEmpty()) {
            return;
        }
        // Only the first match is tinted, and it is cast to ImageView.
        ImageView overflow = (ImageView) outViews.get(0);
        int menuIconColor = OkSkin.getColorOrFallback(getActivity(), R.color.menuIcon);
        overflow.setColorFilter(ColorFilterUtils.getColorFilter(menuIconColor, PorterDuff.Mode.MULTIPLY));
    }

    /**
     * removeOnGlobalLayoutListener exists only from API 16; older versions need the
     * removeGlobalOnLayoutListener name.
     */
    private static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {

        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MLog.d(TAG, "onCreateOptionsMenu");
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is inflated only when the hosting HomeStoryActivity reports page index 3. The
        // cast means this fragment must be hosted by that activity.
        if (getActivity() != null && ((HomeStoryActivity)getActivity()).getCurrentPageIndex() == 3) {
            inflater.inflate(R.menu.profile_not_setup, menu);
            final ViewGroup decorView = (ViewGroup) getActivity().getWindow().getDecorView();
            final ViewTreeObserver viewTreeObserver = decorView.getViewTreeObserver();
            // The overflow button exists only after the new menu is laid out, so tinting waits for
            // the next global layout, and the listener removes itself after one run.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    setOverflowButtonColor();
                    removeOnGlobalLayoutListener(decorView, this);
                }
            });
        }else{
            MLog.d(TAG, "not user visible");
        }    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MLog.d(TAG, "onOptionsItemSelected");
        // Each recognised item opens its screen; opening settings also logs a user event.
        if (item.getItemId() == R.id.action_setting_item) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
            UserEventManager.sharedInstance().logEvent("OpenMyProfile");
        }else if (item.getItemId() == R.id.action_setting_goal_item) {
            startActivity(new Intent(getActivity(), SettingGoalActivity.class));
        }else if (item.getItemId() == R.id.action_app_galary) {
            startActivity(new Intent(getActivity(), AppGalleryActivity.class));
        }
        // Returns true for every item, including ones not matched above, so the selection is
        // treated as handled here.
        return true;
    }
}
