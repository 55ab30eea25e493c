/*
 * Base for a settings section that shows a title, a summary and a set of preferences inside one
 * inflated view. Subclasses supply the preferences in one of two ways. One is a non-zero XML
 * resource from getPreferencesXml, which preparePreferences inflates through the app's
 * PreferenceManager; the other is a list from getPreferences, bound through a PreferenceSnippet.
 * preparePreferences must run before createSettingsView, which picks the path by whether a manager
 * exists. createSettingsView must run before notifyPreferencesChanged, which rebinds into the
 * container it made. Changes go out by id through the optional listener.
 */
package com.obladex.prometheus.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.annotation.XmlRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.preference.PreferenceManager;
import com.obladex.prometheus.common.preference.PreferenceSnippet;
import com.obladex.prometheus.model.Profile;

import java.util.List;

public abstract class AbstractSettingsController {

	public interface OnSettingsChangedListener {
		public void onSettingsChanged(int id);
	}

	protected PreferenceScreen mPreferenceScreen;

	/**
	 * Last profile passed to updatePreferences; null until then.
	 */
	protected Profile mProfile;

	/**
	 * Set by createSettingsView and reused by every later rebind.
	 */
	private ViewGroup mPreferencesContainer;

	/**
	 * Non-null only after preparePreferences found an XML resource; whether it is set decides the
	 * binding path.
	 */
	private PreferenceManager mPreferenceManager;

	/**
	 * Used only on the list path; created in createSettingsView.
	 */
	private PreferenceSnippet mPreferenceSnippet;
	protected Context mContext;

	private String mTitle;
	private String mSummary;
	private OnSettingsChangedListener mListener;

	public AbstractSettingsController(Context context, OnSettingsChangedListener listener,
			String title, String summary) {
		mContext = context;
		mTitle = title;
		mSummary = summary;
		mListener = listener;
	}

	protected Context getContext() {
		return mContext;
	}

	/**
	 * Does nothing when getPreferencesXml returns 0. Otherwise mContext is cast to Activity, so it
	 * must be one, and subclasses get onPreferencesInflated to adjust the inflated screen.
	 */
	public void preparePreferences() {
		int preferencesXml = getPreferencesXml();
		if (preferencesXml != 0) {
			mPreferenceManager = new PreferenceManager(mContext, true, false);
			mPreferenceScreen = mPreferenceManager.inflateFromResource((Activity) mContext,
					preferencesXml);
			onPreferencesInflated(mPreferenceScreen);
		}
	}

	/**
	 * Subclasses extend this to push profile values into their preferences; they call super so
	 * mProfile stays current.
	 */
	public void updatePreferences(Profile profile) {
		mProfile = profile;
	}

	public View createSettingsView() {
		View root = LayoutInflater.from(mContext).inflate(R.layout.widget_abstract_settings_view,
				null);
		mPreferencesContainer = (ViewGroup) root.findViewById(R.id.container);
		TextView titleTV = (TextView) root.findViewById(R.id.tv_title);
		titleTV.setText(mTitle);
		TextView summaryTV = (TextView) root.findViewById(R.id.tv_summary);
		summaryTV.setText(mSummary);
		if (mPreferenceManager != null) {
			mPreferenceManager.bindPreferences(mPreferenceScreen, mPreferencesContainer);
		} else {
			mPreferenceSnippet = new PreferenceSnippet(mContext, mPreferencesContainer);
			mPreferenceSnippet.bindPreferences(getPreferences());
		}
		return root;
	}

	/**
	 * Rebinds into the existing container; before createSettingsView the container and snippet are
	 * still null.
	 */
	protected void notifyPreferencesChanged() {
		if (mPreferenceManager != null) {
			mPreferenceManager.bindPreferences(mPreferenceScreen, mPreferencesContainer);
		} else {
			mPreferenceSnippet.bindPreferences(getPreferences());
		}
	}

	@XmlRes
	protected int getPreferencesXml() {
		// 0 means no XML resource, which selects the getPreferences path.
		return 0;
	}

	protected void onPreferencesInflated(PreferenceScreen preferenceScreen) {

	}

	protected abstract List<Preference> getPreferences();


	/**
	 * Ignored when no listener was given.
	 */
	protected void notifySettingsChanged(int resultCode) {
		if (mListener != null) {
			mListener.onSettingsChanged(resultCode);
		}
	}

	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		// override this method if needed
	}

}
