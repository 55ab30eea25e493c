/*
 * Describes one friend entry, both in the friends table and in the matching JSON: uid, name,
 * handle, avatar, status, creation time and an early-user flag. The COLUMN_ constants supply the
 * JSON keys. The fields carry no columnName, so ORMLite names the table columns after the Java
 * fields instead, for example createdAt rather than create_at. status holds one of the
 * FRIEND_STATUS_ codes.
 */
package com.obladex.prometheus.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model object for Friends.
 */

@DatabaseTable(tableName = Friend.TABLE_NAME)
public class Friend extends RequestableWithUpdate {

    /**
     * status is a plain int, so nothing here rejects values outside 0 to 6.
     */
    public static final int FRIEND_STATUS_NOT_REQUESTED = 0;
    public static final int FRIEND_STATUS_REQUESTED_FROM_ME = 1;
    public static final int FRIEND_STATUS_REQUESTED_TO_ME = 2;
    public static final int FRIEND_STATUS_APPROVED = 3;
    public static final int FRIEND_STATUS_IGNORED = 4;
    public static final int FRIEND_STATUS_REJECTED = 5;
    public static final int FRIEND_STATUS_EDITABLE = 6;

    private static final long serialVersionUID = -3586706175616608293L;

    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_HANDLE = "handle";
    public static final String COLUMN_AVATAR = "avatar";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_CREATED_AT = "create_at";
    public static final String COLUMN_IS_EARLY_USER = "is_early_user";

    public static final String TABLE_NAME = "friends";


    @Expose
    @SerializedName(Friend.COLUMN_UID)
    @DatabaseField
    private String uid;

    @Expose
    @SerializedName(Friend.COLUMN_NAME)
    @DatabaseField
    private String name;

    @Expose
    @SerializedName(Friend.COLUMN_HANDLE)
    @DatabaseField
    private String handle;

    @Expose
    @SerializedName(Friend.COLUMN_AVATAR)
    @DatabaseField
    private String avatar;

    /**
     * Holds one of the FRIEND_STATUS_ codes, for example 3 for FRIEND_STATUS_APPROVED.
     */
    @Expose
    @SerializedName(Friend.COLUMN_STATUS)
    @DatabaseField
    private int status;

    @Expose
    @SerializedName(Friend.COLUMN_CREATED_AT)
    @DatabaseField
    private long createdAt;

    @Expose
    @SerializedName(Friend.COLUMN_IS_EARLY_USER)
    @DatabaseField
    private boolean isEarlyUser;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isEarlyUser() {
        return isEarlyUser;
    }

    public void setEarlyUser(boolean isEarlyUser) {
        this.isEarlyUser = isEarlyUser;
    }

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads.
     */
    public Friend() {
    }

    /**
     * Leaves createdAt at 0 and isEarlyUser false; use the seven-argument form to set them.
     */
    public Friend(String uid, String name, String handle, String avatar, int status) {
        super();
        this.uid = uid;
        this.name = name;
        this.handle = handle;
        this.avatar = avatar;
        this.status = status;
    }

    public Friend(String uid, String name, String handle, String avatar, int status, long createdAt, boolean isEarlyUser) {
        super();
        this.uid = uid;
        this.name = name;
        this.handle = handle;
        this.avatar = avatar;
        this.status = status;
        this.createdAt = createdAt;
        this.isEarlyUser = isEarlyUser;
    }
}
