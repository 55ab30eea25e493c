package com.obladex.prometheus.database;

import com.google.gson.reflect.TypeToken;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.model.SocialProfile;
import com.obladex.prometheus.model.ThirdPartyUser;
import com.obladex.prometheus.service.ProfileService;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's social side: the public part of the profile and the third party accounts linked to
 * it, kept as JSON in the "social_profile" preferences.
 */
public class SocialProfileService {
    private static final String PREF_NAME = "social_profile";
    private static final String KEY_THIRD_PARTIES = "third_parties";

    private static SocialProfileService sDefault;

    public static synchronized SocialProfileService getDefault() {
        if (sDefault == null) {
            sDefault = new SocialProfileService();
        }
        return sDefault;
    }

    public SocialProfile currentSocialProfile() {
        return ProfileService.getInstance().getCurrentProfile().deriveSocialProfile();
    }

    public void saveThirdParties(List<ThirdPartyUser> thirdParties) {
        SharedPreferencesUtils.sharedInstance().saveInfo(PREF_NAME, KEY_THIRD_PARTIES,
                PrometheusUtils.gson.toJson(thirdParties));
    }

    /**
     * The linked accounts, empty when none were saved.
     */
    public List<ThirdPartyUser> getThirdParties() {
        String json = SharedPreferencesUtils.sharedInstance().getInfo(PREF_NAME, KEY_THIRD_PARTIES, null);
        List<ThirdPartyUser> thirdParties = json == null ? null
                : PrometheusUtils.gson.<List<ThirdPartyUser>>fromJson(json, new TypeToken<List<ThirdPartyUser>>() {
                }.getType());
        return thirdParties != null ? thirdParties : new ArrayList<ThirdPartyUser>();
    }

    /**
     * 0 once the user has a social handle (onboarding done). Before that, 2 when a third party
     * account is linked and 1 when none is.
     */
    public int getOnboardingConfig() {
        if (currentSocialProfile().hasHandle()) {
            return 0;
        }
        return getThirdParties().isEmpty() ? 1 : 2;
    }
}
