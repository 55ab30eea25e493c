/*
 * Builds the help-and-privacy section of the settings screen as a list of preferences and wires
 * each one to its action: a theme picker, a world-feed visibility switch, FAQ and ticket support
 * through Helpshift, legal links, a feedback email with diagnostics, and an optional sleep survey.
 * The constructor first installs Helpshift and registers a metadata callback, then creates every
 * preference. getPreferences returns the preferences in display order, and updatePreferences syncs
 * the switch from a profile. The contact-us flow writes a chosen tag into customTag, which the
 * metadata callback reads when a conversation starts. The sleep survey is launched for a result,
 * so the host activity must forward results to handleOnActivityResult.
 */
package com.obladex.prometheus.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.helpshift.Core;
import com.helpshift.support.HSCallable;
import com.helpshift.support.Support;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.app.AppConfig;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.app.PrometheusConfig;
import com.obladex.prometheus.common.preference.CustomWidgetPreference;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.widget.CircleView;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.FileLogService;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.skin.SkinManager;
import com.obladex.prometheus.skin.preference.SkinnableCheckBoxPreference;
import com.obladex.prometheus.skin.preference.SkinnablePreference;
import com.obladex.prometheus.ui.sleepsurvey.SleepSurveyActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HelpAndPrivacySettingsController extends AbstractSettingsController {
    /**
     * Targets handed to PrometheusUtils.redirectToLink by showTermsOfUse and showPolicy.
     */
    private static final String REDIRECT_TERM_OF_USE = "http://vendor.example/legal/terms_of_use";
    private static final String REDIRECT_LEGAL_PRIVACY = "http://vendor.example/legal/privacy_policy";
    /**
     * Values of the profile's privacy field: a checked switch sends PRIVACY_ENABLE, and
     * updatePreferences checks the switch only when the stored value equals PRIVACY_ENABLE.
     */
    private static final int PRIVACY_DISABLE = 0;
    private static final int PRIVACY_ENABLE = 1;
    /**
     * Request code matched in handleOnActivityResult; because SettingsActivity forwards every
     * result to all controllers, it must differ from any code another controller reacts to.
     */
    private static final int REQUEST_SLEEP_SURVEY = 101;

    /**
     * Helpshift tag for each row of the help_ticket_tags choice dialog; chooseTicketTag indexes
     * this array by the tapped row, so the resource must list its choices in the same order and
     * hold at most four entries.
     */
    private String[] hs_tags = {"technical", "o&s", "replacement", "general"};
    /**
     * Single-slot holder shared with the metadata callback: chooseTicketTag writes the chosen tag
     * here and the callback puts this same array under hs-tags, so the tag picked last is the one
     * reported; until a choice is made the slot is null.
     */
    private String[] customTag = new String[1];

    private CustomWidgetPreference mSkinPref;
    private CheckBoxPreference mPrivacySharingPref;
    private Preference mSupportPref;
    private Preference mTermsPref;
    private Preference mPrivacyPref;
    private Preference mFeedbackPref;
    private Preference mContactUsPref;
    private SleepSurveyPreferenceHelper mSleepSurveyHelper;

    private Activity mActivity;
    private SkinManager mSkinManager;
    private Device mDevice;

    public HelpAndPrivacySettingsController(Activity context, OnSettingsChangedListener listener) {
        super(context, listener
                , context.getString(R.string.help_and_privacy_new)
                , context.getString(R.string.help_and_privacy_summary)
        );

        // Runs before the fields below are assigned; setupHelpShift uses only the application
        // instance, the config and the profile service, not mActivity.
        setupHelpShift();

        mActivity = context;
        mSkinManager = SkinManager.getInstance(mActivity);
        mDevice = DeviceManager.getInstance().getCurrentDevice();

        // The theme row is created only when the device offers at least two skins; otherwise
        // mSkinPref stays null and getPreferences leaves it out.
        int[] switchableSkins = getSwitchableSkins();
        if (switchableSkins.length > 1) {
            mSkinPref = createSkinPref(context);
            mSkinPref.setValue(switchableSkins);
            mSkinPref.setTitle(R.string.theme);
        }

        mPrivacySharingPref = new SkinnableCheckBoxPreference(context);
        mPrivacySharingPref.setTitle(R.string.show_me_on_the_world_feed);
        mPrivacySharingPref.setWidgetLayoutResource(R.layout.preference_switch_widget);
        mPrivacySharingPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Returning true lets the switch show the new state at once while the request
                // runs; with no network the method returns false and the switch keeps its old
                // state.
                boolean isChanged = false;
                if (!PrometheusUtils.isNetworkAvailable()) {
                    DialogDisplayer.alertNetworkError();
                    isChanged = false;
                } else {
                    UserEventManager.sharedInstance().logEvent("ChangeProfile");
                    DialogDisplayer.alertProgress(R.string.saving);
                    boolean isPrivate = (Boolean) newValue;
                    final int newPrivacy = isPrivate ? PRIVACY_ENABLE : PRIVACY_DISABLE;
                    Map<String, Object> changedValues = new LinkedHashMap<>();
                    changedValues.put("privacy", newPrivacy);
                    // Sends the last known updatedAt with the change; after success both profile
                    // copies take the server's new updatedAt, so the next change sends the current
                    // value.
                    changedValues.put("updatedAt", mProfile.getUpdatedAt());

                    APIClient.ProfileApi.updateUserProfile(changedValues, new RequestListener<ProfileRequest>() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DialogDisplayer.dismissProgress();
                            DialogDisplayer.alertUnexpectedError();

                            // On failure the switch is reset from mProfile, which this listener
                            // changes only on success, so it still holds the last confirmed
                            // privacy.
                            mPrivacySharingPref.setChecked(mProfile.getPrivacy() ==
                                            PRIVACY_ENABLE
                            );
                        }

                        @Override
                        public void onResponse(ProfileRequest response) {
                            DialogDisplayer.dismissProgress();
                            // The stored current profile and the controller's mProfile are updated
                            // separately, so both the saved data and later error rollbacks see the
                            // new privacy.
                            Profile localProfile = ProfileService.getInstance().getCurrentProfile();
                            localProfile.setPrivacy(newPrivacy);
                            localProfile.setUpdatedAt(response.profile.getUpdatedAt());
                            ProfileService.getInstance().saveOrUpdate(localProfile);

                            mProfile.setPrivacy(newPrivacy);
                            mProfile.setUpdatedAt(response.profile.getUpdatedAt());
                        }
                    });
                    isChanged = true;
                }
                return isChanged;
            }
        });

        mSupportPref = createSkinnablePreference(context, R.string.support);
        mSupportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showSupport();
                return true;
            }
        });

        mTermsPref = createSkinnablePreference(context, R.string.terms_and_conditions);
        mTermsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showTermsOfUse();
                return true;
            }
        });

        mPrivacyPref = createSkinnablePreference(context, R.string.privacy_policy);
        mPrivacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showPolicy();
                return true;
            }
        });

        mFeedbackPref = createSkinnablePreference(context, R.string.send_feedback);
        mFeedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                sendFeedbackEmail();

                return true;
            }
        });

        mContactUsPref = createSkinnablePreference(context, R.string.contact_us);
        mContactUsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                chooseTicketTag();
                return true;
            }
        });

        mSleepSurveyHelper = new SleepSurveyPreferenceHelper(context);
    }

    private int[] getSwitchableSkins() {
        return mSkinManager.getSwitchableSkins(mDevice);
    }

    private CustomWidgetPreference createSkinPref(Activity context) {
        return new CustomWidgetPreference(context, R.layout.preference_widget_skin_setting) {
            // Read from the skin manager once when the preference is built, then moved by the
            // click handler, so the filled circle follows the last skin chosen here.
            private int mCurrentSkin = mSkinManager.getCurrentSkin();

            @Override
            protected void onBindCustomView(View customView) {
                // The value holds the skin ids set by the constructor or the click handler; a null
                // value draws no circles.
                int[] allSkins = (int[]) getValue();
                if (allSkins != null) {
                    LinearLayout skinsContainer = (LinearLayout) customView.findViewById(R.id.skins_container);
                    for (final int skin : allSkins) {
                        addSkinView(skinsContainer, skin);
                    }
                }
            }

            private void addSkinView(LinearLayout container, final int skin) {
                int skinsGap = container.getResources().getDimensionPixelSize(R.dimen.preference_circle_views_gap);
                int skinSize = container.getResources().getDimensionPixelSize(R.dimen.preference_circle_view_size);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(skinSize, skinSize);
                lp.setMarginStart(skinsGap);

                CircleView skinIndicatorView = new CircleView(container.getContext());
                // The current skin is drawn as a filled accent-colored circle with no click
                // handler; every other skin is an outlined transparent circle that applies that
                // skin when tapped.
                if (skin == mCurrentSkin) {
                    skinIndicatorView.setCircleColor(mSkinManager.getSkinAccentColor(skin));
                } else {
                    skinIndicatorView.setCircleColor(Color.TRANSPARENT);
                    skinIndicatorView.setBorderSize(getContext().getResources().getDimensionPixelSize(R.dimen.preference_circle_view_border_size));
                    skinIndicatorView.setBorderColor(mSkinManager.getSkinCircleIndicatorColor(skin));

                    skinIndicatorView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSkinManager.applySkin(skin);
                            mCurrentSkin = skin;

                            // After the new skin is applied, the switchable skins are read again
                            // from the skin manager and stored as the preference value.
                            int[] allSkins = getSwitchableSkins();
                            setValue(allSkins);
                        }
                    });
                }

                container.addView(skinIndicatorView, lp);
            }
        };
    }

    @Override
    protected List<Preference> getPreferences() {
        List<Preference> preferences = new ArrayList<>();

        // The order here is the display order: the optional theme row, the switch, support, terms,
        // privacy policy, feedback and contact us, then the sleep survey only when AppConfig
        // allows it.
        if (mSkinPref != null) {
            preferences.add(mSkinPref);
        }

        preferences.add(mPrivacySharingPref);
        preferences.add(mSupportPref);
        preferences.add(mTermsPref);
        preferences.add(mPrivacyPref);
        preferences.add(mFeedbackPref);
        preferences.add(mContactUsPref);

        if (AppConfig.canEnterSleepSurvey()) {
            preferences.add(mSleepSurveyHelper.getPreference());
        }

        return preferences;
    }

    private SkinnablePreference createSkinnablePreference(Context context, @StringRes int titleId) {
        SkinnablePreference preference = new SkinnablePreference(context);
        preference.setTitle(titleId);
        return preference;
    }

    @Override
    public void updatePreferences(Profile profile) {
        super.updatePreferences(profile);
        // Checked only when the profile privacy equals PRIVACY_ENABLE; for example, a stored 0
        // leaves the switch off.
        boolean isPrivate = profile.getPrivacy() == PRIVACY_ENABLE;
        mPrivacySharingPref.setChecked(isPrivate);
    }

    private void showSupport() {
        UserEventManager.sharedInstance().logEvent("SendFeedback");
        HashMap<String, Object> config = new HashMap<String, Object>();
        // Shows the Helpshift FAQs with contact-us turned off, so new tickets go through the
        // contact-us row and chooseTicketTag instead.
        config.put("enableContactUs", Support.EnableContactUs.NEVER);
        Support.showFAQs(PrometheusApplication.getActiveActivity(), config);
    }

    private void sendFeedbackEmail() {
        DialogDisplayer.alertProgress(R.string.loading_message);
        new AsyncTask<Void, Void, Void>() {
            // Both fields are filled on the background thread and read in onPostExecute on the
            // main thread after doInBackground returns.
            private File dbFile;
            private String debugInfo;

            @Override
            protected Void doInBackground(Void... params) {
                // A failure while creating the database file is printed and leaves dbFile null, so
                // the email still opens, just without an attachment.
                try {
                    dbFile = FileLogService.getInstance().createDbFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                debugInfo = PrometheusUtils.buildDetailInfo(DeviceManager.getInstance().getCurrentDevice());

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                DialogDisplayer.dismissProgress();

                // Built and started on the main thread once the background work is done; the
                // attachment list may be empty, and the body carries the device detail text.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
                emailIntent.setType("text/plain");
                emailIntent.setType("vnd.android.cursor.dir/email");
                String[] to = {"feedback@vendor.example"};
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);

                ArrayList<Uri> uris = new ArrayList<>();
                if (dbFile != null) {
                    uris.add(Uri.fromFile(dbFile));
                }
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);


                emailIntent.putExtra(Intent.EXTRA_TEXT, debugInfo);

                getContext().startActivity(emailIntent);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showTermsOfUse() {
        UserEventManager.sharedInstance().logEvent("OpenTermsAndConditions");
        PrometheusUtils.redirectToLink(getContext(), REDIRECT_TERM_OF_USE);
    }

    private void showPolicy() {
        UserEventManager.sharedInstance().logEvent("OpenPrivacyPolicy");
        PrometheusUtils.redirectToLink(getContext(), REDIRECT_LEGAL_PRIVACY);
    }


    private void chooseTicketTag() {
        DialogUtils.alertMultipleChoicesDialog(getContext(), getContext().getResources().getString(R.string.alert_title_choose_tag),
                getContext().getResources().getStringArray(R.array.help_ticket_tags), new
                        ShineDialogBuilder.OnClickOnShineDialog() {
                            @Override
                            public void onClick(TextView view, int which, int whichSub) {
                                // The dialog is closed before the conversation opens; which is the
                                // tapped row and is used directly as an index into hs_tags.
                                DialogUtils.dismissAlert();
                                customTag[0] = hs_tags[which];
                                showConversation();
                            }
                        });
    }


    private void showConversation() {
        HashMap<String, Object> config = new HashMap<String, Object>();
        config.put("showSearchOnNewConversation", true);
        // The chosen tag does not travel in this config; it reaches Helpshift through the metadata
        // callback registered in setupHelpShift.
        Support.showConversation(PrometheusApplication.getActiveActivity(), config);
    }

    private void setupHelpShift() {
        // Initialize helpshift with API credentials
        Core.init(Support.getInstance());
        // Installs Helpshift with app-level config values; this runs again each time a controller
        // is constructed.
        Core.install(PrometheusApplication.getInstance(), PrometheusConfig.helpshiftApiKey, PrometheusConfig.helpshiftDomain, PrometheusConfig.helpshiftAppId);

        // Name and email are sent only when a current profile exists, and each goes into metadata
        // only when non-empty. The map is built once here, so later profile edits are not
        // reflected until a new controller is created.
        Profile userProfile = ProfileService.getInstance().getCurrentProfile();
        final HashMap<String, Object> metadata = new HashMap<>();
        if (userProfile != null) {
            String userEmail = User.getCurrentUser().getEmail();
            String userName = userProfile.getName();

            Core.setNameAndEmail(userName, userEmail);
            if (!TextUtils.isEmpty(userEmail)) {
                metadata.put("email", userEmail);
            }
            if (!TextUtils.isEmpty(userName)) {
                metadata.put("userName", userName);
            }
        }

        // Attach the ticket tag chosen in chooseTicketTag() to each conversation
        Support.setMetadataCallback(new HSCallable() {
            @Override
            public HashMap<String, Object> call() {
                // Each call puts the shared customTag array into the same metadata map built above
                // and returns that map.
                metadata.put("hs-tags", customTag);
                return metadata;
            }
        });
    }

    @Override
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleOnActivityResult(requestCode, resultCode, data);

        // Only the sleep survey code is handled, and only RESULT_OK triggers
        // notifyPreferencesChanged; a cancelled survey changes nothing.
        switch (requestCode) {
            case REQUEST_SLEEP_SURVEY:
                if (resultCode == Activity.RESULT_OK) {
                    notifyPreferencesChanged();
                }
                break;
        }
    }

    /**
     * Inner class so its click handler can start the survey from the outer mActivity; the result
     * returns through the activity to handleOnActivityResult under REQUEST_SLEEP_SURVEY.
     */
    private class SleepSurveyPreferenceHelper {

        private Preference mPreference;

        public SleepSurveyPreferenceHelper(Context context) {
            mPreference = new SkinnablePreference(context);
            mPreference.setTitle(R.string.improve_sleep_tracking);
            mPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = SleepSurveyActivity.getOpenIntent(preference.getContext(), "setting");
                    mActivity.startActivityForResult(intent, REQUEST_SLEEP_SURVEY);
                    return true;
                }
            });
        }

        public Preference getPreference() {
            return mPreference;
        }
    }
}
