/*
 * Holds a user's public profile, stored in the social_profile table and read from JSON under
 * camelCase keys. Privacy is kept as the stored value, defaulting to 1, and displayedPrivacy with
 * getPrivacyValueFromDisplayedValue converts between it and the value shown on the privacy page.
 * getAvatar rebuilds the avatar URL on each call with the inherited updatedAt appended, so the URL
 * changes whenever updatedAt does. Statistics is saved as one serialized column.
 */
package com.obladex.prometheus.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "social_profile")
public class SocialProfile extends RequestableWithUpdate {

    private static final long serialVersionUID = -2081432374059411543L;

    @DatabaseField
    @Expose
    @SerializedName("handle")
    private String handle;

    @DatabaseField
    @Expose
    @SerializedName("name")
    private String name;

    @DatabaseField
    @Expose
    @SerializedName("handleLower")
    private String handleLower;

    @DatabaseField
    @Expose
    @SerializedName("createdAt")
    private long createdAt;

    @DatabaseField
    @Expose
    @SerializedName("isEarlyUser")
    private boolean isEarlyUser;

    public static final String MISS_FIT_HANDLE = "missfit";

    public static final String MISTER_FIT_HANDLE = "misterfit";

    @DatabaseField
    @Expose
    @SerializedName("privacy")
    private int privacy = 1;

    @DatabaseField
    @Expose
    @SerializedName("avatar")
    private String avatar;

    /**
     * DataType.SERIALIZABLE stores the whole Statistics object in one column; it carries no Expose
     * mark, unlike the other fields.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Statistics statistics;

    @DatabaseField
    @Expose
    @SerializedName("promotionCode")
    private String promotionCode;




    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHandle() {
        return handle;
    }

    public boolean hasHandle() {
        // Only null counts as missing; an empty handle string still returns true.
        return handle != null;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getAvatar() {
        String url = null;
        // A null or empty avatar yields null rather than a URL.
        if(!TextUtils.isEmpty(avatar)) {
            StringBuilder url_builder = new StringBuilder(avatar);
            // Picks the separator by whether the URL already has a query: a.png with updatedAt
            // 1700 becomes a.png?session=1700, while a.png?s=2 becomes a.png?s=2&session=1700.
            if(avatar.indexOf("?") >= 0) {
                url_builder.append("&session=")
                        .append(updatedAt);
            } else {
                url_builder.append("?session=")
                        .append(updatedAt);
            }
            url = url_builder.toString();
        }
        return url;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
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

    /**
     * convert privacy setting to displayed value on privacy page,
     * so that 0 for private and 1 for public when setting is cached
     * 1 for private and 0 for public when displayed on user setting page
     */
    public int displayedPrivacy() {
        // Any stored value other than 1 shows as 1, so only 0 and 1 round-trip: stored 0 shows as
        // 1, and getPrivacyValueFromDisplayedValue(1) gives 0 again.
        return privacy == 1 ? 0:1;
    }

    public static int getPrivacyValueFromDisplayedValue(int displayedValue) {
        // Inverse of displayedPrivacy for 0 and 1; any other displayed value maps to a stored 1.
        return  displayedValue == 1 ? 0 : 1;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public String getPromotionCode() {
        return promotionCode;
    }

    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    @DatabaseField
    @Expose
    @SerializedName("cover")
    private String cover;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public boolean isEarlyUser() {
        return isEarlyUser;
    }

    public void setEarlyUser(boolean isEarlyUser) {
        this.isEarlyUser = isEarlyUser;
    }
}
