/*
 * Holds the user's profile: it reads the first Profile row through QueryManager, caches it in
 * memory, saves changes through DatabaseHelper and forwards create and update calls to
 * APIClient.ProfileApi. The cache is filled lazily by getCurrentProfile() and replaced by
 * saveOrUpdate, while cleanUp and deleteProfile clear it. DefaultProfile supplies a default birth
 * date, height and weight built from the constants.
 */
package com.obladex.prometheus.service;

import android.text.TextUtils;

import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.database.QueryManager;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.Profile;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class ProfileService {
    /**
     * Used by DefaultProfile: the number of years subtracted from the current year, and the height
     * and weight it returns.
     */
    public static final int DEFAULT_AGE = 32;
    public static final int DEFAULT_HEIGHT = 64;
    public static final int DEFAULT_WEIGHT = 140;
    private static ProfileService service;
    public static final String TAG = "ProfileService";

    private Profile currentProfile;

    private DatabaseHelper helper = DatabaseHelper.getHelper();
    private QueryManager queryManager = QueryManager.getInstance();

    private ProfileService() {

    }

    public static ProfileService getInstance() {
        if (service == null) {
            synchronized (ProfileService.class) {
                if (service == null)
                    service = new ProfileService();
            }
        }
        return service;
    }

    public void createProfile(Profile profile, RequestListener<ProfileRequest> profileListener) {
        APIClient.ProfileApi.createProfile(profileListener, profile);
    }

    public void updateProfile(Profile profile, RequestListener<ProfileRequest> profileUpdateListener) {
        APIClient.ProfileApi.updateProfile(profileUpdateListener, profile);
    }

    public void putChangedValueToServer(RequestListener<ProfileRequest> updateProfileListener, Map<String, Object> changedValues) {
        APIClient.ProfileApi.updateUserProfile(changedValues, updateProfileListener);
    }

    /**
     * Caches the first result; a default profile created here is held in memory but is not stored
     * in the database until saveOrUpdate is called.
     */
    public Profile getCurrentProfile() {
        if (currentProfile == null) {
            MLog.d(TAG, "current profile is null");
            currentProfile = getCurrentProfile(true);
        }
        return currentProfile;
    }

    /**
     * Does not touch the cached field, which the local variable shadows. Only the first row is
     * returned if several exist; with no rows and createIfNotExist false the result is null.
     */
    public Profile getCurrentProfile(boolean createIfNotExist) {
        List<Profile> profiles = (List<Profile>) queryManager.queryAllDataWithType(Profile.class);
        Profile currentProfile = null;
        if (profiles == null || profiles.size() == 0) {
            if (createIfNotExist) {
                currentProfile = new Profile();
                currentProfile.setDefaultInfo();
            }
        } else {
            currentProfile = profiles.get(0);
        }
        return currentProfile;
    }

    /**
     * A null profile is ignored; otherwise the given object becomes the cached profile and is then
     * written.
     */
    public void saveOrUpdate(Profile profile) {
        if (profile != null) {
            currentProfile = profile;
            helper.save(profile);
        }
    }

    public boolean isCreatedProfile() {
        Profile currentProfile = getCurrentProfile();
        return !TextUtils.isEmpty(currentProfile.getServerId());
    }

    /**
     * Merges the server values into the current profile object, which is then cached and saved; a
     * null argument changes nothing.
     */
    public void saveProfileFromServer(Profile profileFromServer) {
        if(profileFromServer != null) {
            Profile currentProfile = getCurrentProfile();
            currentProfile.updateProfileValuesFromProfile(profileFromServer);
            saveOrUpdate(currentProfile);
        }
    }

    public void cleanUp() {
        currentProfile = null;
    }

    /**
     * Clears the cache first and passes false, so no default profile is built just to be deleted;
     * the next getCurrentProfile() call then reloads or creates one.
     */
    public void deleteProfile() {
        currentProfile = null;
        Profile profile = getCurrentProfile(false);
        if (profile != null) {
            QueryManager.getInstance().delete(profile);
        }
    }

    public static class DefaultProfile {

        /**
         * Takes the calendar from DateUtil.calendarAtGMT0, moves it DEFAULT_AGE years back and
         * sets it to midnight.
         */
        public static long defaultDateOfBirth() {
            Calendar calendar = DateUtil.calendarAtGMT0();
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - DEFAULT_AGE);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Dividing by 1000 gives seconds since the epoch rather than milliseconds; no fraction
            // is lost because the milliseconds were set to zero.
            return (calendar.getTimeInMillis() / 1000L);
        }

        public static double defaultHeight() {
            return DEFAULT_HEIGHT;
        }

        public static double defaultWeight() {
            return DEFAULT_WEIGHT;
        }
    }
}
