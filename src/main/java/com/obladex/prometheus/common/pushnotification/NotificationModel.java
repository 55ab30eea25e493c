package com.obladex.prometheus.common.pushnotification;

/**
 * One push message. The category says what it is about (1 social, 3 advertisement) and the type
 * what happened (4: friend request). Fields the message lacks stay null.
 */
public class NotificationModel {

    private int mCategory;
    private int mType;
    private String mTitle;
    private String mMessage;
    private String mUid;
    private String mHandle;
    private String mAvatar;
    private String mUrl;

    NotificationModel(int category, int type, String title, String message, String uid, String handle,
                      String avatar, String url) {
        mCategory = category;
        mType = type;
        mTitle = title;
        mMessage = message;
        mUid = uid;
        mHandle = handle;
        mAvatar = avatar;
        mUrl = url;
    }

    public int getCategory() {
        return mCategory;
    }

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    /** The user the message is about, e.g. who asked to be a friend. */
    public String getUid() {
        return mUid;
    }

    public String getHandle() {
        return mHandle;
    }

    public String getAvatar() {
        return mAvatar;
    }

    /** The page an advertisement opens. */
    public String getUrl() {
        return mUrl;
    }
}
