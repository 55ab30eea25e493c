/*
 * A user profile stored as an ORMLite row in the "profile" table and exchanged as JSON through
 * Gson's @Expose and @SerializedName fields. Height is held in inches and weight in pounds. The
 * converters and display methods turn them into metric or US text using per-quantity unit codes
 * kept in the displayedUnits map, whose getters fill in missing entries with the US code before
 * reading. Other methods copy fields into another profile, a server request copy or a
 * SocialProfile. The rest classify the handle, compute age from a birth date in seconds, and track
 * a standalone device flag in deviceStatus.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.common.UnitConverter;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.service.ProfileService;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;

@DatabaseTable(tableName = "profile")
public class Profile extends RequestableWithUpdate implements IServerRequestModel {
    private static final long serialVersionUID = -7598876712135013675L;

    /**
     * The first three are keys into displayedUnits; HAS_BEDDIT_KEY is instead a key into misc,
     * which setDefaultInfo sets.
     */
    public static final String DISTANCE_UNIT_KEY = "distanceUnit";
    public static final String WEIGHT_UNIT_KEY = "weightUnit";
    public static final String TEMPERATURE_SCALE_KEY = "temperatureScale";
    public static final String HAS_BEDDIT_KEY = "hasBeddit";

    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;

    /**
     * Birth date in seconds, since getAge multiplies it by 1000 before setting a Calendar's
     * milliseconds.
     */
    @Expose
    @SerializedName("dateOfBirth")
    @DatabaseField
    private long dateOfBirth;

    //Optional field
    @Expose
    @SerializedName("dateOfBirthUTC")
    @DatabaseField
    private Long dateOfBirthUTC;

    @Expose
    @SerializedName("gender")
    @DatabaseField
    private int gender;

    @Expose
    @SerializedName("goalLevel")
    @DatabaseField
    private int goalLevel;

    /**
     * Stored in pounds; getWeightInKilogram and setWeightInKilogram convert through UnitConverter.
     */
    @Expose
    @SerializedName("weight")
    @DatabaseField
    private double weight;

    @Expose
    @SerializedName("occupation")
    @DatabaseField
    private int occupation;

    /**
     * Stored in inches; displayHeight splits it into feet and whole inches.
     */
    @Expose
    @SerializedName("height")
    @DatabaseField
    private double height;

    @Expose
    @SerializedName("latestVersion")
    @DatabaseField
    private String latestVersion;

    @Expose
    @SerializedName("name")
    @DatabaseField
    private String name;

    @Expose
    @SerializedName("wearingPosition")
    @DatabaseField
    private String wearingPosition;

    /**
     * Maps the distance, weight and temperature keys to unit-system codes. It is persisted as one
     * serialized column and may be null until a unit getter or setter creates it.
     */
    @Expose
    @SerializedName("displayedUnits")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private LinkedHashMap<String, Integer> displayedUnits;

    @Expose
    @SerializedName("isEarlyUser")
    @DatabaseField
    private boolean isEarlyUser;

    @Expose
    @SerializedName("avatar")
    @DatabaseField
    private String avatar;

    @Expose
    @SerializedName("handle")
    @DatabaseField
    private String handle;

    @Expose
    @SerializedName("handleLower")
    @DatabaseField
    private String handleLower;

    @Expose
    @SerializedName("createdAt")
    @DatabaseField
    private long createdAt;

    @Expose
    @SerializedName("cover")
    @DatabaseField
    private String cover;

    /**
     * Free-form extras, also one serialized column; setDefaultInfo replaces it with a map holding
     * only the HAS_BEDDIT_KEY entry set to 0.
     */
    @Expose
    @SerializedName("misc")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private LinkedHashMap<String, Object> misc;

    @Expose
    @SerializedName("privacy")
    @DatabaseField
    private int privacy;

    /**
     * 1 means a standalone device is attached; addStandalone writes 1 and removeStandalone writes
     * 0.
     */
    @Expose
    @SerializedName("deviceStatus")
    @DatabaseField
    private int deviceStatus;

    @Expose
    @SerializedName("standaloneLastSyncTime")
    @DatabaseField
    private int standaloneLastSyncTime;

    @DatabaseField
    private String authToken;

    @Expose
    @SerializedName("promotionCode")
    @DatabaseField
    private String promotionCode;

    @Expose
    @SerializedName("companyName")
    @DatabaseField
    private String companyName;

    @Expose
    @SerializedName("disableEdit")
    @DatabaseField
    private boolean disableEdit;

    /**
     * Like authToken, a local setting with no JSON mapping, and updateProfileValuesFromProfile
     * does not copy it.
     */
    @DatabaseField
    private boolean exportToGoogleFit;

    public int getOccupation() {
        return occupation;
    }

    public void setOccupation(int occupation) {
        this.occupation = occupation;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public Long getDateOfBirthUTC() {
        return dateOfBirthUTC;
    }

    public void setDateOfBirthUTC(Long dateOfBirthUTC) {
        this.dateOfBirthUTC = dateOfBirthUTC;
    }

    public int getGoalLevel() {
        return goalLevel;
    }

    public void setGoalLevel(int goalLevel) {
        this.goalLevel = goalLevel;
    }

    public String getWearingPosition() {
        return wearingPosition;
    }

    public void setWearingPosition(String wearingPosition) {
        this.wearingPosition = wearingPosition;
    }

    public LinkedHashMap<String, Integer> getDisplayedUnits() {
        return this.displayedUnits;
    }

    public void setDisplayedUnits(LinkedHashMap<String, Integer> displayedUnits) {
        this.displayedUnits = displayedUnits;
    }

    /**
     * The general unit is the distance unit; setUnit writes distance and weight but leaves the
     * temperature scale as it was.
     */
    public int getUnit() {
        return getDisplayedDistanceUnit();
    }

    public void setUnit(int unit) {
        this.setDisplayedDistanceUnit(unit);
        this.setDisplayedWeightUnit(unit);
    }

    public int getDisplayedDistanceUnit() {
        // Reading has a side effect. A null map is replaced by the all-US default map, and a
        // missing key is added with the US code, so the get below always finds the key. A key
        // present with a null value would still throw NullPointerException on unboxing.
        if (displayedUnits == null || !displayedUnits.keySet().contains(DISTANCE_UNIT_KEY)) {
            this.setDisplayedDistanceUnit(Constants.UNIT_SYSTEM_US);
        }
        return displayedUnits.get(DISTANCE_UNIT_KEY);
    }

    public void setDisplayedDistanceUnit(int value) {
        // The default map sets all three keys to the US code before the put overwrites this one,
        // so the first setter on a null map also fixes the other two quantities.
        if (this.displayedUnits == null) {
            this.displayedUnits = defaultDisplayedUnitData();
        }
        this.displayedUnits.put(DISTANCE_UNIT_KEY, value);
    }

    public int getDisplayedWeightUnit() {
        if (displayedUnits == null || !displayedUnits.keySet().contains(WEIGHT_UNIT_KEY)) {
            this.setDisplayedWeightUnit(Constants.UNIT_SYSTEM_US);
        }
        return displayedUnits.get(WEIGHT_UNIT_KEY);
    }

    public void setDisplayedWeightUnit(int value) {
        if (this.displayedUnits == null) {
            this.displayedUnits = defaultDisplayedUnitData();
        }
        this.displayedUnits.put(WEIGHT_UNIT_KEY, value);
    }

    public int getTemperatureScale() {
        if (displayedUnits == null || !displayedUnits.keySet().contains(TEMPERATURE_SCALE_KEY)) {
            this.setTemperatureScale(Constants.UNIT_SYSTEM_US);
        }
        return displayedUnits.get(TEMPERATURE_SCALE_KEY);
    }

    public void setTemperatureScale(int value) {
        if (this.displayedUnits == null) {
            this.displayedUnits = defaultDisplayedUnitData();
        }
        this.displayedUnits.put(TEMPERATURE_SCALE_KEY, value);
    }

    private LinkedHashMap<String, Integer> defaultDisplayedUnitData() {
        LinkedHashMap<String, Integer> displayedUnits = new LinkedHashMap<>();
        displayedUnits.put(DISTANCE_UNIT_KEY, Constants.UNIT_SYSTEM_US);
        displayedUnits.put(WEIGHT_UNIT_KEY, Constants.UNIT_SYSTEM_US);
        displayedUnits.put(TEMPERATURE_SCALE_KEY, Constants.UNIT_SYSTEM_US);
        return displayedUnits;
    }

    /**
     * Height is stored in inches, so this returns meters; the setter converts back and stores
     * inches.
     */
    public double getHeightInMeter() {
        return UnitConverter.convertInchToMeter(this.height);
    }

    public void setHeightInMeter(double heightInMeter) {
        this.height = UnitConverter.convertMeterToInch(heightInMeter);
    }

    //This method should return based on the current user settings
    public String displayHeight() {
        int heightUnit = this.getDisplayedDistanceUnit();
        String heightString = "";
        if (heightUnit == Constants.UNIT_SYSTEM_US) {
            // With height 70.5, feet = (int)(70.5 / 12) = 5 and inch = 70 - 60 = 10, giving 5'
            // 10"; the fractional inch is cut off, not rounded.
            int feet = (int) (this.height / 12);
            int inch = (int) this.height - feet * 12;
            heightString = feet + "' " + inch + "\"";
        } else if (heightUnit == Constants.UNIT_SYSTEM_METRIC) {
            // DecimalFormat uses the default locale's separators, and HALF_DOWN rounds ties at the
            // second decimal toward zero. A unit code that is neither US nor metric returns the
            // empty string.
            NumberFormat formatter = new DecimalFormat();
            formatter.setMaximumFractionDigits(2);
            formatter.setRoundingMode(RoundingMode.HALF_DOWN);
            heightString = formatter.format(this.getHeightInMeter()) + " " + PrometheusApplication.getContext().getResources().getString(R.string.m);
        }
        return heightString;
    }

    public double getWeightInKilogram() {
        return UnitConverter.convertPoundToKg(this.weight);
    }

    public void setWeightInKilogram(double weightInKilogram) {
        this.weight = UnitConverter.convertKgToPound(weightInKilogram);
    }

    //This method should return based on the current user settings
    public String displayWeight() {
        // One fraction digit with ties rounded down: a stored 150.25 (exact in binary) prints as
        // 150.2 followed by the lbs string resource. A unit code other than US or metric yields
        // the empty string.
        NumberFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(1);
        formatter.setRoundingMode(RoundingMode.HALF_DOWN);
        String weightString = "";
        int weightUnit = this.getDisplayedWeightUnit();

        if (weightUnit == Constants.UNIT_SYSTEM_US) {
            weightString = (formatter.format(this.weight) + " " + PrometheusApplication.getContext().getResources().getString(R.string.lbs));
        } else if (weightUnit == Constants.UNIT_SYSTEM_METRIC) {
            weightString = (formatter.format(this.getWeightInKilogram()) + " " + PrometheusApplication.getContext().getResources().getString(R.string.kg));
        }

        return weightString;
    }

    public void setDefaultInfo() {
        // Both birth-date fields get the same default, so isBirthdayCorrectedToUTC is true
        // afterwards. The temperature scale is set only when displayedUnits was null, through the
        // default map that the first setter creates.
        this.setDateOfBirth(ProfileService.DefaultProfile.defaultDateOfBirth());
        this.setDateOfBirthUTC(ProfileService.DefaultProfile.defaultDateOfBirth());
        this.setHeight(ProfileService.DefaultProfile.defaultHeight());
        this.setWeight(ProfileService.DefaultProfile.defaultWeight());
        this.setGoalLevel(2);
        this.setDisplayedDistanceUnit(Constants.UNIT_SYSTEM_US);
        this.setDisplayedWeightUnit(Constants.UNIT_SYSTEM_US);
        this.setLatestVersion(PrometheusBuild.APP_VERSION);
        // Replaces any existing misc map rather than adding to it.
        LinkedHashMap<String, Object> miscData = new LinkedHashMap<>();
        miscData.put(HAS_BEDDIT_KEY, 0);
        this.setMisc(miscData);
    }

    public void updateProfileValuesFromProfile(Profile profile) {
        // A null source is ignored. The maps are assigned by reference, so both profiles then
        // share and mutate the same displayedUnits and misc objects. Occupation, authToken,
        // companyName, disableEdit and the export flag keep this profile's own values.
        if (profile != null) {
            this.setDateOfBirth(profile.dateOfBirth);
            this.setDateOfBirthUTC(profile.dateOfBirthUTC);
            this.setDisplayedUnits(profile.displayedUnits);
            this.setGender(profile.gender);
            this.setGoalLevel(profile.goalLevel);
            this.setWeight(profile.weight);
            this.setHeight(profile.height);
            this.setLatestVersion(profile.latestVersion);
            this.setName(profile.name);
            this.updatedAt = profile.updatedAt;
            this.serverId = profile.serverId;
            this.localId = profile.localId;
            this.isEarlyUser = profile.isEarlyUser;
            this.avatar = profile.avatar;
            this.handle = profile.handle;
            this.name = profile.name;
            this.cover = profile.cover;
            this.createdAt = profile.createdAt;
            this.handleLower = profile.handleLower;
            this.misc = profile.misc;
            this.privacy = profile.privacy;
            this.promotionCode = profile.promotionCode;
            this.wearingPosition = profile.wearingPosition;
            this.deviceStatus = profile.deviceStatus;
            this.standaloneLastSyncTime = profile.standaloneLastSyncTime;
        }
    }

    public boolean isBirthdayCorrectedToUTC() {
        return dateOfBirthUTC != null;
    }

    public boolean isAverageUser() {
        return isAverageUser(this.handle);
    }

    public static boolean isAverageUser(String handle) {
        // Compares against two fixed literal handles; a null handle gives false.
        return "missfit".equals(handle) || "misterfit".equals(handle);
    }

    public boolean isCurrentUser() {
        return isCurrentUser(this.handle);
    }

    public static boolean isCurrentUser(String handle) {
        // A null handle returns false before the current profile is looked up; otherwise a current
        // profile from ProfileService is needed.
        return (handle != null) && handle.equals(ProfileService.getInstance().getCurrentProfile().getHandle());
    }

    public boolean isMissFit() {
        return isMissFit(this.handle);
    }

    public static boolean isMissFit(String handle) {
        return (handle != null) && "missfit".equals(handle);
    }

    public boolean isMrFit() {
        return isMrFit(this.handle);
    }

    public static boolean isMrFit(String handle) {
        return (handle != null) && "misterfit".equals(handle);
    }

    public int getAge() {
        // Both calendars use GMT+0, so the birth year does not shift with the device's time zone.
        Calendar currentDate = DateUtil.calendarAtGMT0();
        Calendar userDate = DateUtil.calendarAtGMT0();
        int currentYear;
        int userYear;
        currentYear = currentDate.get(Calendar.YEAR);
        long birthDaySecond = this.getDateOfBirth();
        // The UTC birth date, when present, takes precedence over dateOfBirth.
        Long birthdayUTC = this.getDateOfBirthUTC();
        if (birthdayUTC != null) {
            birthDaySecond = birthdayUTC;
        }
        userDate.setTimeInMillis(birthDaySecond * 1000);
        userYear = userDate.get(Calendar.YEAR);
        // Only calendar years are subtracted, so a birthday not yet reached still counts. Someone
        // born late in one year already shows age 1 at the start of the next.
        return currentYear - userYear;
    }

    @Override
    public Object buildServerRequestModel() {
        // The copy carries only the fields set below. serverId, avatar, cover, misc, privacy,
        // createdAt and the other unset fields keep whatever a fresh Profile holds. displayedUnits
        // is shared by reference, not cloned.
        Profile requestProfile = new Profile();

        requestProfile.setDateOfBirth(this.dateOfBirth);
        requestProfile.setDisplayedUnits(this.displayedUnits);
        requestProfile.setDateOfBirthUTC(this.dateOfBirthUTC);
        requestProfile.setGender(this.gender);
        requestProfile.setGoalLevel(this.goalLevel);
        requestProfile.setWeight(this.weight);
        requestProfile.setOccupation(this.occupation);
        requestProfile.setHeight(this.height);
        requestProfile.setLatestVersion(this.latestVersion);
        requestProfile.setName(this.name);
        requestProfile.localId = this.localId;
        requestProfile.updatedAt = this.updatedAt;
        requestProfile.setEarlyUser(this.isEarlyUser);
        requestProfile.setName(this.name);
        requestProfile.setHandle(this.handle);
        requestProfile.setStandaloneLastSyncTime(this.standaloneLastSyncTime);
        requestProfile.deviceStatus = this.deviceStatus;
        return requestProfile;
    }

    public boolean isEarlyUser() {
        return isEarlyUser;
    }

    public void setEarlyUser(boolean isEarlyUser) {
        this.isEarlyUser = isEarlyUser;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getHandleLower() {
        return handleLower;
    }

    public void setHandleLower(String handleLower) {
        this.handleLower = handleLower;
    }

    public int getPrivacy() {
        return privacy;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public boolean hasStandalone() {
        return deviceStatus == 1;
    }

    public void addStandalone() {
        this.deviceStatus = 1;
    }

    public void removeStandalone() {
        this.deviceStatus = 0;
    }

    public boolean isStandaloneMode() {
        // Needs both the status flag and a current pedometer device that is not both current and
        // present on the server. It reads PedometerService state on every call.
        return deviceStatus == 1
                && !PedometerService.getInstance().getCurrentDevice().isCurrentAndExistsInServer();
    }

    public int getStandaloneLastSyncTime() {
        return standaloneLastSyncTime;
    }

    public void setStandaloneLastSyncTime(int standaloneLastSyncTime) {
        this.standaloneLastSyncTime = standaloneLastSyncTime;
    }

    public SocialProfile deriveSocialProfile() {
        // Copies the public identity fields: ids, timestamps, avatar, cover, handles, name,
        // privacy and promotion code. Body data, units and device status stay behind.
        SocialProfile socialProfile = new SocialProfile();
        socialProfile.setServerId(this.serverId);
        socialProfile.setLocalId(this.localId);
        socialProfile.setUpdatedAt(this.updatedAt);
        socialProfile.setCreatedAt(this.createdAt);
        socialProfile.setAvatar(this.avatar);
        socialProfile.setCover(this.cover);
        socialProfile.setEarlyUser(this.isEarlyUser);
        socialProfile.setHandle(this.handle);
        socialProfile.setHandleLower(this.handleLower);
        socialProfile.setName(this.name);
        socialProfile.setPrivacy(this.privacy);
        socialProfile.setPromotionCode(this.promotionCode);
        return socialProfile;
    }

    public LinkedHashMap<String, Object> getMisc() {
        return misc;
    }

    public void setMisc(LinkedHashMap<String, Object> misc) {
        this.misc = misc;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * companyName and disableEdit have no setters in this class, so their values arrive through
     * JSON or the stored row.
     */
    public String getCompanyName() {
        return companyName;
    }

    public boolean isDisableEdit() {
        return disableEdit;
    }

    public void setEnableExportToGoogleFit(boolean exportToGoogleFitState) {
        this.exportToGoogleFit = exportToGoogleFitState;
    }

    public boolean isExportToGoogleFitEnabled() {
        return exportToGoogleFit;
    }
}
