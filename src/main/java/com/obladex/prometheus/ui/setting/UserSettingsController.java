/*
 * Builds the settings section for gender, birthday, height and weight, and sends each edit to the
 * server. The constructor creates one preference per field, each with a click handler that opens a
 * picker seeded from mProfile. On a pick, the handler calls updateProfile with the server keys and
 * a ProfileChange that sets the same values on a Profile. updateProfile sends the values with
 * mProfile's updatedAt. On success it applies the change to ProfileService's current profile,
 * which it saves, and to mProfile, copying the server's updatedAt to both. Height and weight reach
 * the profile in inches and pounds whichever unit the dialog used.
 */
package com.obladex.prometheus.ui.setting;

import android.content.Context;
import android.preference.Preference;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.common.UnitConverter;
import com.obladex.prometheus.common.dialog.DatePickerDialog;
import com.obladex.prometheus.common.dialog.HeightPickerDialog;
import com.obladex.prometheus.common.dialog.SingleChoiceDialog;
import com.obladex.prometheus.common.dialog.WeightPickerDialog;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.skin.preference.SkinnablePreference;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings section for gender, birthday, height and weight. As with the units, a change goes to
 * the server first and reaches the local profiles only once it succeeds.
 */
public class UserSettingsController extends AbstractSettingsController {
    /**
     * The four preferences are created in the constructor, and getPreferences returns them in this
     * order.
     */
    private Preference mGenderPreference;
    private Preference mBirthdayPreference;
    private Preference mHeightPreference;
    private Preference mWeightPreference;

    public UserSettingsController(Context context, OnSettingsChangedListener listener) {
        super(context, listener, context.getString(R.string.user_settings_title),
                context.getString(R.string.user_settings_summary));

        // The gender dialog opens with the profile's current gender selected.
        mGenderPreference = createPreference(R.string.gender, new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CharSequence[] genders = {getContext().getString(R.string.male),
                        getContext().getString(R.string.female)};
                // The indices are Profile.GENDER_MALE and Profile.GENDER_FEMALE.
                new SingleChoiceDialog(getContext(), genders, mProfile.getGender(),
                        new SingleChoiceDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelect(final int index) {
                                // The chosen index is sent as is as the gender value.
                                updateProfile("gender", index, new ProfileChange() {
                                    @Override
                                    public void apply(Profile profile) {
                                        profile.setGender(index);
                                    }
                                });
                            }
                        }).show();
                // Returning true marks the click as handled.
                return true;
            }
        });

        mBirthdayPreference = createPreference(R.string.birthday, new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The picker opens on the birthday that getBirthday picks, preferring the UTC one.
                new DatePickerDialog(getContext(), getBirthday(mProfile), true,
                        new DatePickerDialog.OnDateSetSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int dayOfMonth) {
                                // The clear zeroes the time fields, so the birthday is midnight
                                // GMT of the picked date. Example: set(1990, 0, 15) gives
                                // 632361600 seconds.
                                Calendar calendar = DateUtil.calendarAtGMT0();
                                calendar.clear();
                                calendar.set(year, month, dayOfMonth);
                                final long birthday = calendar.getTimeInMillis() / 1000;
                                Map<String, Object> changedValues = new LinkedHashMap<>();
                                // The same value goes under both keys. The LinkedHashMap keeps
                                // this order, and updateProfile adds updatedAt last.
                                changedValues.put("dateOfBirth", birthday);
                                changedValues.put("dateOfBirthUTC", birthday);
                                updateProfile(changedValues, new ProfileChange() {
                                    @Override
                                    public void apply(Profile profile) {
                                        profile.setDateOfBirth(birthday);
                                        profile.setDateOfBirthUTC(birthday);
                                    }
                                });
                            }
                        }).show();
                return true;
            }
        });

        mHeightPreference = createPreference(R.string.height, new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog takes inches for US and meters for metric.
                int unit = mProfile.getDisplayedDistanceUnit();
                // The US value comes straight from getHeight, which is held in inches.
                double height = unit == Constants.UNIT_SYSTEM_US ? mProfile.getHeight()
                        : mProfile.getHeightInMeter();
                new HeightPickerDialog(getContext(), height, unit, new HeightPickerDialog.OnHeightSetListener() {
                    @Override
                    public void onHeightSet(double height, int unit) {
                        // The dialog reports its own unit, which can differ from the one it opened
                        // with, so metric results are turned back into inches here.
                        final double heightInInches = unit == Constants.UNIT_SYSTEM_US ? height
                                : UnitConverter.convertMeterToInch(height);
                        updateProfile("height", heightInInches, new ProfileChange() {
                            @Override
                            public void apply(Profile profile) {
                                profile.setHeight(heightInInches);
                            }
                        });
                    }
                }).show();
                return true;
            }
        });

        mWeightPreference = createPreference(R.string.weight, new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog takes pounds for US and kilograms for metric.
                int unit = mProfile.getDisplayedWeightUnit();
                // The US value comes straight from getWeight, which is held in pounds.
                double weight = unit == Constants.UNIT_SYSTEM_US ? mProfile.getWeight()
                        : mProfile.getWeightInKilogram();
                new WeightPickerDialog(getContext(), weight, unit, new WeightPickerDialog.OnWeightSetListener() {
                    @Override
                    public void onWeightSet(double weight, int unit) {
                        // Metric results are turned back into pounds, so the profile and the
                        // server always get pounds.
                        final double weightInPounds = unit == Constants.UNIT_SYSTEM_US ? weight
                                : UnitConverter.convertKgToPound(weight);
                        updateProfile("weight", weightInPounds, new ProfileChange() {
                            @Override
                            public void apply(Profile profile) {
                                profile.setWeight(weightInPounds);
                            }
                        });
                    }
                }).show();
                return true;
            }
        });
    }

    private Preference createPreference(int titleResId, Preference.OnPreferenceClickListener listener) {
        // Built with the base class's context, and styled through SkinnablePreference.
        Preference preference = new SkinnablePreference(mContext);
        preference.setTitle(titleResId);
        preference.setOnPreferenceClickListener(listener);
        return preference;
    }

    /**
     * The UTC birthday wins when the profile has one.
     */
    private static long getBirthday(Profile profile) {
        // The UTC value is boxed and can be null, and only then is the plain birthday used.
        return profile.getDateOfBirthUTC() != null ? profile.getDateOfBirthUTC() : profile.getDateOfBirth();
    }

    @Override
    protected List<Preference> getPreferences() {
        // A fresh list in a fixed order, gender first.
        List<Preference> preferences = new ArrayList<>();
        preferences.add(mGenderPreference);
        preferences.add(mBirthdayPreference);
        preferences.add(mHeightPreference);
        preferences.add(mWeightPreference);
        return preferences;
    }

    @Override
    public void updatePreferences(Profile profile) {
        super.updatePreferences(profile);
        // Any gender value other than female shows as male.
        mGenderPreference.setSummary(profile.getGender() == Profile.GENDER_FEMALE ? R.string.female : R.string.male);
        Calendar birthday = DateUtil.calendarAtGMT0();
        birthday.setTimeInMillis(getBirthday(profile) * 1000);
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // The formatter uses the GMT calendar's zone, so the stored UTC midnight shows as the
        // picked date. Without it, 632361600 would show as Jan 14 in a zone west of GMT.
        dateFormat.setTimeZone(birthday.getTimeZone());
        mBirthdayPreference.setSummary(dateFormat.format(birthday.getTime()));
        mHeightPreference.setSummary(profile.displayHeight());
        mWeightPreference.setSummary(profile.displayWeight());
    }

    /**
     * Wraps a single key and value for the map form below.
     */
    private void updateProfile(String key, Object value, ProfileChange change) {
        Map<String, Object> changedValues = new LinkedHashMap<>();
        changedValues.put(key, value);
        updateProfile(changedValues, change);
    }

    private void updateProfile(Map<String, Object> changedValues, final ProfileChange change) {
        // When offline, nothing is sent and neither profile changes.
        if (!PrometheusUtils.isNetworkAvailable()) {
            DialogDisplayer.alertNetworkError();
            return;
        }
        DialogDisplayer.alertProgress(R.string.saving, false);
        // mProfile's updatedAt goes with every change, added to the caller's map.
        changedValues.put("updatedAt", mProfile.getUpdatedAt());
        ProfileService.getInstance().putChangedValueToServer(new RequestListener<ProfileRequest>() {
            @Override
            public void onResponse(ProfileRequest request) {
                DialogDisplayer.dismissProgress();
                // The service's current profile is changed and saved, and mProfile is changed
                // separately; the change is applied to each of them.
                Profile profile = ProfileService.getInstance().getCurrentProfile();
                change.apply(profile);
                // Keeps the server's updatedAt, so the next edit sends the latest value.
                profile.setUpdatedAt(request.profile.getUpdatedAt());
                ProfileService.getInstance().saveOrUpdate(profile);

                change.apply(mProfile);
                mProfile.setUpdatedAt(request.profile.getUpdatedAt());
                // Every section reloads from the stored profile, this one's summaries included.
                notifySettingsChanged(1);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, neither profile nor any summary changes.
                DialogDisplayer.dismissProgress();
                DialogDisplayer.alertUnexpectedError();
            }
        }, changedValues);
    }

    /**
     * One edit, applied twice on success: once to the stored profile and once to mProfile.
     */
    private interface ProfileChange {
        void apply(Profile profile);
    }
}
