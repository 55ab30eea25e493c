/*
 * A single shared instance answers profile requests through a GetListener, either from
 * ProfileService's stored profile or from a profile API call whose result is saved through that
 * service before the listener hears of it. The stored path calls the listener before get returns;
 * the network path calls it later from the request callback.
 */
package com.obladex.prometheus.domain.providers;

import com.android.volley.VolleyError;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.domain.GetListener;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.ProfileService;

/**
 * The signed-in user's profile. Unless forceUpdate, a stored profile answers at once; otherwise
 * the user's profile is fetched from the server and merged into the stored one.
 */
public class UserProfileProvider {
    /**
     * Created lazily by getInstance; holds no state, so one instance serves every caller.
     */
    private static UserProfileProvider sInstance;

    /**
     * Synchronized so two first calls at once cannot create two instances.
     */
    public static synchronized UserProfileProvider getInstance() {
        if (sInstance == null) {
            sInstance = new UserProfileProvider();
        }
        return sInstance;
    }

    /**
     * userId is only sent to the server; the stored path returns the current profile whatever id
     * is passed.
     */
    public void get(String userId, boolean forceUpdate, final GetListener<Profile> listener) {
        final ProfileService profileService = ProfileService.getInstance();
        Profile profile = profileService.getCurrentProfile(false);
        // A null stored profile forces the server call even without forceUpdate.
        if (!forceUpdate && profile != null) {
            listener.onSuccess(profile);
            return;
        }
        APIClient.ProfileApi.getUserProfileInfo(userId, new RequestListener<ProfileRequest>() {
            @Override
            public void onResponse(ProfileRequest request) {
                // A response without a profile counts as a failure, and nothing is stored.
                if (request.profile == null) {
                    listener.onFailed("No profile on the server");
                    return;
                }
                // The listener gets the profile read back from the service after saving, not the
                // object in the response.
                profileService.saveProfileFromServer(request.profile);
                listener.onSuccess(profileService.getCurrentProfile());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the error's text is passed on.
                listener.onFailed(error.toString());
            }
        });
    }
}
