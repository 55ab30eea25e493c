/*
 * Holds one feature-flag entry deserialized by Gson: a name plus two loosely typed maps, params
 * and descriptions, which the methods here read by fixed keys. The boolean checks read mParams
 * directly, while LandingPageInfo and AppVersionInfo are built from the same object and copy
 * selected map entries into typed fields. Gson deserializes untyped JSON numbers as Double, which
 * is why each numeric read here casts to Double first.
 */
package com.obladex.prometheus.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.VersionComparator;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SupportedFeature {
    @Expose
    @SerializedName("name")
    public String mName;

    @Expose
    @SerializedName("params")
    public Map<String, Object> mParams;

    @Expose
    @SerializedName("descriptions")
    public Map<String, Object> mDescriptions;

    /**
     * True when mParams maps featureName to the number 1, for example {"bmw_enable": 1.0}, or when
     * partnerSupport is true. A missing key gives false through the containsKey short-circuit.
     * Unlike isHeartRateSupported, this does not check mParams for null, so callers need it set.
     */
    public boolean isDeviceSupported(String featureName) {
        boolean partnerSupport = false;
        if (DeviceControl.IWC.equals(featureName)) {
            partnerSupport = false;
        } else if (DeviceControl.BMW.equals(featureName)) {
            partnerSupport = false;
        }
        return (mParams.containsKey(featureName) && ((Double)mParams.get(featureName)) == 1) || partnerSupport;
    }

    /**
     * Returns false if the app version appears in except_versions. Otherwise it requires
     * min_enable_version to be present and, by VersionComparator, not above the app version. With
     * appVersion "1.0.0", a minimum of "0.9.0" gives true, while a missing minimum key or a listed
     * "1.0.0" gives false. A null mParams also gives false.
     */
    public boolean isHeartRateSupported() {
        if (mParams != null) {
            String appVersion = "1.0.0";
            if (mParams.containsKey(HeartRateFeatureControl.EXCEPT_VERSION)) {
                List<String> exceptVersionList = (List<String>)(mParams.get(HeartRateFeatureControl.EXCEPT_VERSION));
                for (String exceptVersion : exceptVersionList) {
                    if (appVersion.equals(exceptVersion)) {
                        return false;
                    }
                }
            }
            return mParams.containsKey(HeartRateFeatureControl.MINIMUM_ENABLE_VERSION)
                        && VersionComparator.getInstance().compare(
                                appVersion, (String)mParams.get(HeartRateFeatureControl.MINIMUM_ENABLE_VERSION)) >= 0;
        }
        return false;
    }

    /**
     * Parses the landing page fields out of mParams; LandingPageInfo supplies defaults when keys
     * are absent.
     */
    public LandingPageInfo getLandingPageInfo() {
        return new LandingPageInfo(this);
    }

    /**
     * Returns null rather than an empty object when no descriptions map was sent, so callers must
     * check for null.
     */
    public AppVersionInfo getAppVersionInfo() {
        if (mDescriptions != null) {
            return new AppVersionInfo(this);
        }
        return null;
    }

    /**
     * JSON keys in mParams that isDeviceSupported looks up.
     */
    public static class DeviceControl {
        public static final String BMW = "bmw_enable";
        public static final String IWC = "iwc_enable";
    }

    /**
     * Keys read by isHeartRateSupported: except_versions is cast to a list of strings and
     * min_enable_version to a single version string.
     */
    public static class HeartRateFeatureControl {
        public static final String EXCEPT_VERSION = "except_versions";
        public static final String MINIMUM_ENABLE_VERSION = "min_enable_version";
    }

    /**
     * Typed view of the descriptions map, holding the version string and its message; each is null
     * when its key is absent.
     */
    public static class AppVersionInfo {
        private static final String LATEST_VERSION = "version";
        private static final String WHAT_IS_NEW = "message";

        public String latestVersionNumber;
        public String message;

        public AppVersionInfo(SupportedFeature feature) {
            latestVersionNumber = (String)feature.mDescriptions.get(LATEST_VERSION);
            message = (String)feature.mDescriptions.get(WHAT_IS_NEW);
        }
    }

    public static class LandingPageInfo {
        private static final String USER_BEFORE = "user_before";
        private static final String START = "start";
        private static final String END = "end";
        private static final String DURATION = "duration";
        private static final String IMAGE = "image";
        private static final String HASH = "hash";
        private static final String FORM_URL = "form_url";

        public int userBeforeInSeconds;
        public int startTimeInSeconds;
        public int endTimeInSeconds;
        public int durationSeconds;
        public String imageUrl;
        public String redirectUrl;
        public String hash;

        /**
         * Timestamps are kept as whole seconds since the epoch, truncated by the integer division
         * and narrowed to int; for example, 1,500,000,000,500 ms becomes 1,500,000,000. When
         * DateUtil.toDate returns null, user_before becomes Integer.MAX_VALUE, while start and end
         * become 0.
         */
        public LandingPageInfo(SupportedFeature feature) {
            Date userBeforeDate = DateUtil.toDate((String)feature.mParams.get(USER_BEFORE));
            this.userBeforeInSeconds = userBeforeDate == null ? Integer.MAX_VALUE : (int)(userBeforeDate.getTime() / 1000);

            Date startDate = DateUtil.toDate((String)feature.mParams.get(START));
            this.startTimeInSeconds = startDate == null ? 0 : (int)(startDate.getTime() / 1000);

            Date endDate = DateUtil.toDate((String)feature.mParams.get(END));
            this.endTimeInSeconds = endDate == null ? 0 : (int)(endDate.getTime() / 1000);

            // Duration defaults to 3 when the key is absent; a value of 4.7 is truncated to 4 by
            // the double-to-int cast.
            Object duration = feature.mParams.get(DURATION);
            if (null != duration)
                this.durationSeconds = (int)(double)(Double)duration;
            else
                this.durationSeconds = 3;

            this.imageUrl = (String)feature.mParams.get(IMAGE);
            this.hash = (String)feature.mParams.get(HASH);
            this.redirectUrl = (String)feature.mParams.get(FORM_URL);
        }

        /**
         * The cached image file is named after hash inside the app's external cache directory. It
         * returns null when Android reports no external cache directory, as happens when shared
         * storage is unavailable.
         */
        public File getImageCacheFile(Context context) {
            File dir = context.getExternalCacheDir();
            return dir == null ? null : new File(dir, hash);
        }
    }
}
