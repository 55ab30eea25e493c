/*
 * Lets the user choose US or metric units, separately for weight and distance, and saves each
 * choice to the server before it counts locally. Once the preference XML is inflated, both list
 * preferences get their labels, values and change listeners. A change is refused with a network
 * alert when offline; otherwise the summary updates at once and an update request is sent. On
 * success the unit goes into both the service's current profile and mProfile, then a unit change
 * event is posted and the settings listener is told; on failure the list returns to mProfile's
 * value.
 */
package com.obladex.prometheus.ui.setting;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.UnitChangeEvent;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.skin.preference.SkinnableListPreference;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UnitSettingsController extends AbstractSettingsController {
    private SkinnableListPreference mWeightUnitPreference;
    private SkinnableListPreference mDistanceUnitPreference;

    public UnitSettingsController(Context context, OnSettingsChangedListener listener) {
        super(context, listener, context.getString(R.string.unit_of_measure),
                context.getString(R.string.unit_of_measure_summary));
    }

    @Override
    protected List<Preference> getPreferences() {
        return null;
    }

    @Override
    protected int getPreferencesXml() {
        return R.xml.prefs_units_settings;
    }

    @Override
    protected void onPreferencesInflated(PreferenceScreen preferenceScreen) {
        super.onPreferencesInflated(preferenceScreen);
        mWeightUnitPreference = (SkinnableListPreference) preferenceScreen.findPreference("weight");
        mWeightUnitPreference.setEntries(new String[] { mContext.getString(R.string.pounds), mContext.getString(R.string.kilograms) });
        // Entry values are the unit system constants as strings, in the same order as the labels,
        // so pounds pairs with UNIT_SYSTEM_US and kilograms with UNIT_SYSTEM_METRIC;
        // findIndexOfValue in the listener depends on this pairing.
        mWeightUnitPreference.setEntryValues(new CharSequence[] { Integer.toString(Constants.UNIT_SYSTEM_US), Integer.toString(Constants.UNIT_SYSTEM_METRIC) });
        mWeightUnitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean result = true;
                // Returning false makes the ListPreference keep its previous value, so nothing is
                // shown as changed while offline.
                if(!PrometheusUtils.isNetworkAvailable()) {
                    DialogDisplayer.alertNetworkError();
                    result = false;
                } else {
                    // The summary changes before the server answers; if the request fails,
                    // onErrorResponse puts back the summary for the value still held in mProfile.
                    mWeightUnitPreference.setSummary(mWeightUnitPreference.getEntries()[mWeightUnitPreference.findIndexOfValue((String) newValue)]);
                    // newValue arrives as one of the string entry values set above, so it is
                    // parsed back to the int unit constant.
                    updateWeightUnit(Integer.valueOf((String) newValue));
                    result = true;
                }
                return result;
            }
        });

        mDistanceUnitPreference = (SkinnableListPreference) preferenceScreen.findPreference("distance");
        mDistanceUnitPreference.setEntries(new String[] { mContext.getString(R.string.miles), mContext.getString(R.string.kilomiters) });
        mDistanceUnitPreference.setEntryValues(new CharSequence[] { Integer.toString(Constants.UNIT_SYSTEM_US), Integer.toString(Constants.UNIT_SYSTEM_METRIC) });
        mDistanceUnitPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean result = true;
                if(!PrometheusUtils.isNetworkAvailable()) {
                    DialogDisplayer.alertNetworkError();
                    result = false;
                } else {
                    mDistanceUnitPreference.setSummary(mDistanceUnitPreference.getEntries()[mDistanceUnitPreference.findIndexOfValue((String) newValue)]);
                    updateDistanceUnit(Integer.valueOf((String) newValue));
                    result = true;
                }
                return result;
            }
        });
    }
    /**
     * Reads both preference fields, so it must run after onPreferencesInflated has set them.
     */
    @Override
    public void updatePreferences(Profile profile) {
        super.updatePreferences(profile);

        // The profile holds ints, so they are turned into strings to match the entry values;
        // getEntry then gives the matching label for the summary.
        mWeightUnitPreference.setValue(Integer.toString(profile.getDisplayedWeightUnit()));
        mWeightUnitPreference.setSummary(mWeightUnitPreference.getEntry());

        mDistanceUnitPreference.setValue(Integer.toString(profile.getDisplayedDistanceUnit()));
        mDistanceUnitPreference.setSummary(mDistanceUnitPreference.getEntry());
    }

    private void updateWeightUnit(final int weightUnit) {

        // The progress dialog is dismissed in both callbacks below.
        DialogDisplayer.alertProgress(R.string.saving, false);

        final Map<String, Object> changedValues = new LinkedHashMap<String, Object>();

        // Copies the profile's displayed units so only the weightUnit key is replaced and the
        // other units are sent unchanged, while mProfile itself stays untouched until the server
        // accepts the change.
        final Map<String, Integer> units = new LinkedHashMap<String, Integer>(mProfile.getDisplayedUnits());
        units.put("weightUnit", weightUnit);
        changedValues.put("displayedUnits", units);
        // The current updatedAt goes with the changes; after success it is replaced by the
        // timestamp the server returns.
        changedValues.put("updatedAt", mProfile.getUpdatedAt());

        ProfileService.getInstance().putChangedValueToServer(new RequestListener<ProfileRequest>(){

            @Override
            public void onResponse(ProfileRequest request) {
                DialogDisplayer.dismissProgress();

                // Both the service's current profile, which is then saved, and this controller's
                // mProfile are updated, so each holds the new unit and the server's updatedAt.
                Profile profile = ProfileService.getInstance().getCurrentProfile();
                profile.setDisplayedWeightUnit(weightUnit);
                profile.setUpdatedAt(request.profile.getUpdatedAt());

                ProfileService.getInstance().saveOrUpdate(profile);

                 mProfile.setDisplayedWeightUnit(weightUnit);
                 mProfile.setUpdatedAt(request.profile.getUpdatedAt());

                 // postUnitChangeEvent reads mProfile, so it has to come after the mProfile
                 // setters above.
                 postUnitChangeEvent();
                notifySettingsChanged(2);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogDisplayer.dismissProgress();
                DialogDisplayer.alertUnexpectedError();
                // mProfile has not been changed on this path, so its unit is the last one the
                // server accepted and the list is reset to it.
                mWeightUnitPreference.setValue(Integer.toString(mProfile.getDisplayedWeightUnit()));
                mWeightUnitPreference.setSummary(mWeightUnitPreference.getEntry());
            }
        }, changedValues);
    }

    /**
     * Works like updateWeightUnit but replaces only the distanceUnit key and updates the distance
     * fields and preference.
     */
    private void updateDistanceUnit(final int distanceUnit) {
        DialogDisplayer.alertProgress(R.string.saving, false);

        final Map<String, Object> changedValues = new LinkedHashMap<String, Object>();

        final Map<String, Integer> units = new LinkedHashMap<String, Integer>(mProfile.getDisplayedUnits());
        units.put("distanceUnit", distanceUnit);
        changedValues.put("displayedUnits", units);
        changedValues.put("updatedAt", mProfile.getUpdatedAt());

        ProfileService.getInstance().putChangedValueToServer(new RequestListener<ProfileRequest>(){

            @Override
            public void onResponse(ProfileRequest request) {
                DialogDisplayer.dismissProgress();

                Profile profile = ProfileService.getInstance().getCurrentProfile();
                profile.setDisplayedDistanceUnit(distanceUnit);
                profile.setUpdatedAt(request.profile.getUpdatedAt());

                ProfileService.getInstance().saveOrUpdate(profile);

                 mProfile.setDisplayedDistanceUnit(distanceUnit);
                 mProfile.setUpdatedAt(request.profile.getUpdatedAt());

                 // Same order as for weight: mProfile is updated first so the event carries the
                 // new distance unit.
                 postUnitChangeEvent();
                notifySettingsChanged(2);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                DialogDisplayer.dismissProgress();
                DialogDisplayer.alertUnexpectedError();
                mDistanceUnitPreference.setValue(Integer.toString(mProfile.getDisplayedDistanceUnit()));
                mDistanceUnitPreference.setSummary(mDistanceUnitPreference.getEntry());
            }
        }, changedValues);
    }

	/**
	 * Carries both the weight and distance unit from mProfile whichever one changed, and posts the
	 * event on PrometheusBus.main.
	 */
	private void postUnitChangeEvent() {
		UnitChangeEvent event = new UnitChangeEvent();
		event.setChangedWeightUnit(mProfile.getDisplayedWeightUnit());
		event.setChangedDistanceUnit(mProfile.getDisplayedDistanceUnit());
        PrometheusBus.main.post(event);
	}
}
