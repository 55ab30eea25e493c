/*
 * Settings section with a single checkbox that turns data export to Google Fit on or off. An inner
 * helper owns the checkbox and also registers a connection callback with the shared
 * GoogleFitManager. Toggling the box shows a confirmation dialog. Confirming an enable either
 * saves the profile flag at once, if the exporting client is connected, or starts a connection
 * whose onConnected saves it; confirming a disable disconnects and clears the flag; cancelling
 * puts the box back. updatePreferences sets the box from the given profile.
 */
package com.obladex.prometheus.ui.setting;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

import com.google.android.gms.common.ConnectionResult;
import com.obladex.prometheus.R;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.googlefit.GoogleFitManager;
import com.obladex.prometheus.skin.preference.SkinnableCheckBoxPreference;

import java.util.ArrayList;
import java.util.List;

public class DataExportSettingsController extends AbstractSettingsController {

	private GoogleFitPreferenceHelper mGoogleFitHelper;

	/**
	 * The helper is created here, so its callback is registered with GoogleFitManager as soon as
	 * the controller exists.
	 */
	public DataExportSettingsController(Context context,OnSettingsChangedListener listener) {
		super(context, listener,
				context.getString(R.string.data_export),
				context.getString(R.string.data_export_summary));
		mGoogleFitHelper = new GoogleFitPreferenceHelper(context);
	}

	@Override
	protected List<Preference> getPreferences() {
		// A new list on each call, but always holding the same checkbox instance.
		List<Preference> preferences = new ArrayList<>();
		preferences.add(mGoogleFitHelper.getPreference());
		return preferences;
	}

	@Override
	public void updatePreferences(Profile profile) {
		super.updatePreferences(profile);
		mGoogleFitHelper.setExportToGoogleFitEnabled(profile.isExportToGoogleFitEnabled());
	}

	private class GoogleFitPreferenceHelper implements Preference.OnPreferenceChangeListener {
		private static final String TAG = "GoogleFitPreferenceHelper";
		/**
		 * Shows export state; changed by the user, by the dialog buttons and by connection events.
		 */
		private CheckBoxPreference mPreference;

		private GoogleFitManager mGoogleFitManager;
		private GoogleFitManager.ExportingClientConnectionCallback mGoogleFitConnectionCallback;

		public GoogleFitPreferenceHelper(Context context){
			mPreference = new SkinnableCheckBoxPreference(context);
			mPreference.setTitle(R.string.export_data_to_google_fit);
			mPreference.setWidgetLayoutResource(R.layout.preference_switch_widget);
			mPreference.setOnPreferenceChangeListener(this);
			mGoogleFitManager = GoogleFitManager.getInstance(context);
			// Registers the lazily created callback so connection results reach this checkbox.
			mGoogleFitManager.registerClientConnectionCallback(getOrCreateConnectionCallback());
		}

		public void setExportToGoogleFitEnabled(boolean enabled) {
			mPreference.setChecked(enabled);
		}

		public Preference getPreference() {
			return mPreference;
		}

		/**
		 * Creates the callback once and returns the same instance on later calls.
		 */
		private GoogleFitManager.ClientConnectionCallback getOrCreateConnectionCallback() {
			if(mGoogleFitConnectionCallback == null){
				mGoogleFitConnectionCallback = new GoogleFitManager.ExportingClientConnectionCallback() {
					@Override
					public void onConnected() {
						MLog.i(TAG,"onConnected");
						// A successful connection both checks the box and saves the flag,
						// completing an enable that had to connect first.
						mPreference.setChecked(true);
						enableExportingToGoogleFit(true);
					}

					@Override
					public void onConnectionSuspended(int cause) {
						MLog.i(TAG,"onConnectionSuspended: " + cause);
						// Only the checkbox changes here; the stored profile flag is left as it
						// was.
						mPreference.setChecked(false);
					}
					@Override
					public void onConnectionFailed(ConnectionResult result) {
						MLog.i(TAG,"onConnectionFailed.....hasResolution?" + result.hasResolution());
						mPreference.setChecked(false);
						super.onConnectionFailed(result);
					}
				};
			}

			return mGoogleFitConnectionCallback;
		}

		/**
		 * Writes the flag on the current profile from ProfileService, not on mProfile, and saves
		 * it.
		 */
		private void enableExportingToGoogleFit(boolean exportToGoogleFitState) {
			Profile profile = ProfileService.getInstance().getCurrentProfile();
			profile.setEnableExportToGoogleFit(exportToGoogleFitState);
			ProfileService.getInstance().saveOrUpdate(profile);
		}

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Context context = preference.getContext();
			// Enabling path: cancel sets the box back to unchecked; allow saves at once if the
			// client is connected, otherwise connects and leaves saving to onConnected.
			if((Boolean)newValue){
				DialogDisplayer.displayDialog(
						R.string.title_google_fit_permission, 
						R.string.message_google_fit_permission_enabling, 
						new String[]{
								context.getString(android.R.string.cancel),
								context.getString(R.string.alert_allow)
						}, 
						false, 
						new DialogDisplayer.OnButtonClickListener(){
							@Override
							public void onPositiveButtonClick() {
								super.onPositiveButtonClick();

								if(mGoogleFitManager.isExportingClientConnected()){
									GoogleFitPreferenceHelper.this.enableExportingToGoogleFit(true);
								}else{
									mGoogleFitManager.connectExportingClient();
								}
							}

							@Override
							public void onNegativeButtonClick() {
								super.onNegativeButtonClick();

								GoogleFitPreferenceHelper.this.mPreference.setChecked(false);
							}
						}
				);
			}
			else{
				// Disabling path: confirm disconnects and clears the flag; cancel checks the box
				// again.
				DialogDisplayer.displayDialog(
						R.string.title_google_fit_permission, 
						R.string.message_google_fit_permission_disabling, 
						new String[]{
								context.getString(android.R.string.cancel),
								context.getString(R.string.alert_disable)
						}, 
						new DialogDisplayer.OnButtonClickListener(){
							@Override
							public void onPositiveButtonClick() {
								super.onPositiveButtonClick();

								GoogleFitPreferenceHelper.this.mGoogleFitManager.disconnectExportingClient();
								GoogleFitPreferenceHelper.this.enableExportingToGoogleFit(false);
							}

							@Override
							public void onNegativeButtonClick() {
								super.onNegativeButtonClick();

								GoogleFitPreferenceHelper.this.mPreference.setChecked(true);
							}
						}
				);
			}

			// Returning true lets the box take the new state at once; the dialog handlers set it
			// back if the user cancels.
			return true;
		}
	} 
}
