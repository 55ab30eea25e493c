/*
 * Asks the config API for the latest app version info and reports the outcome asynchronously
 * through a Callback. onNewVersionDiscovered fires only when VersionComparator judges the server's
 * latest version number newer than BuildConfig.VERSION_NAME. onNewVersionDiscoverFailed covers
 * every other outcome: a request error, a missing feature or version block, or an app that is
 * already current.
 */
package com.obladex.prometheus.common.utils;

import com.android.volley.VolleyError;
import com.obladex.prometheus.BuildConfig;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.core.ShineRequestError;
import com.obladex.prometheus.api.request.config.SupportedFeatureRequest;
import com.obladex.prometheus.model.SupportedFeature;

public class AppVersionChecker {

	private static final String TAG = AppVersionChecker.class.getSimpleName();

	public interface Callback {
		void onNewVersionDiscovered(String latestVersionName, String updateMessage);

		void onNewVersionDiscoverFailed();
	}

	/**
	 * With a null callback no request is sent at all, so a caller that wants the check must pass a
	 * listener.
	 */
	public static void startCheckAppVersion(final Callback callback) {
		if (callback != null) {
			APIClient.ConfigAPI.getLatestAppVersionInfo(new RequestListener<SupportedFeatureRequest>() {
				@Override
				public void onErrorResponse(VolleyError error) {
					String errMsg = "get latest app version info failed!";
					ShineRequestError shineRequestError = (ShineRequestError) error;
					// Falls back to the generic text when the error carries no meta message; the
					// text is only logged, and the callback receives no detail.
					if (shineRequestError != null && shineRequestError.metaMessage != null) {
						errMsg = shineRequestError.metaMessage.getMessage();
					}
					callback.onNewVersionDiscoverFailed();
					MLog.i(TAG, errMsg);
				}

				@Override
				public void onResponse(SupportedFeatureRequest response) {
					if (response.mSupportedFeature == null) {
						callback.onNewVersionDiscoverFailed();
						MLog.i(TAG, "app version info is not found!");
					} else {
						SupportedFeature.AppVersionInfo appVersionInfo = response.mSupportedFeature.getAppVersionInfo();
						if (appVersionInfo == null) {
							callback.onNewVersionDiscoverFailed();
							MLog.i(TAG, "app version info is not found!");
						} else {
							String currentAppVerson = BuildConfig.VERSION_NAME;
							// Argument order matters: the server's latest version comes first and
							// the running build's name second.
							if (VersionComparator.getInstance().isNewVersion(appVersionInfo.latestVersionNumber,
									currentAppVerson)) {
								callback.onNewVersionDiscovered(appVersionInfo.latestVersionNumber, appVersionInfo.message);
								MLog.i(TAG, "has a newer version: " +
												appVersionInfo.latestVersionNumber + ", what's new:" + appVersionInfo.message);

							} else {
								// The failure callback also means "already up to date", so a
								// caller cannot tell an error from a current app by the callback
								// alone.
								callback.onNewVersionDiscoverFailed();
								MLog.i(TAG, "current app is update to date!");
							}
						}
					}
				}
			});
		}
	}
}
