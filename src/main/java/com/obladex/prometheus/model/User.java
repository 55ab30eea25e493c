/*
 * Stores the signed-in account as a row of the user table and treats that table as holding a
 * single profile. Static helpers look up that row, create one when none is usable, update its
 * email and credentials, and persist it through DatabaseHelper. After each save, UserManager is
 * given the same object, so the stored current user and the in-memory one stay aligned.
 */
package com.obladex.prometheus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.service.UserManager;

import java.sql.SQLException;
import java.util.List;

@DatabaseTable(tableName = "user")
public class User extends RequestableWithUpdate {
    private static final long serialVersionUID = -4584459459774211351L;

    private final static String TAG = "UserTable";

    @DatabaseField
    private String authToken;

    @DatabaseField
    private String authorization;

    @DatabaseField
    private String email;

    @DatabaseField
    private String userId;

    @DatabaseField
    private String facebookId;

    @DatabaseField
    private String facebookUsername;


    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getFacebookUsername() {
        return facebookUsername;
    }

    public void setFacebookUsername(String facebookUsername) {
        this.facebookUsername = facebookUsername;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * When getCurrentUser gives null, a new User is made, so the save below creates a row instead
     * of updating one.
     */
    public static void saveUserFromServer(String userId, String email) {
        User user = User.getCurrentUser();
        if (user == null) {
            user = new User();
        }
        user.setUserId(userId);
        user.setEmail(email);
        saveOrUpdate(user);
    }

    /**
     * The token lands in authorization, not in authToken, which this method leaves untouched.
     */
    public static void saveEmailAndAuthToken(String email, String token) {
        User user = User.getCurrentUser();
        if (user == null) {
            user = new User();
        }
        user.setEmail(email);
        user.setAuthorization(token);
        saveOrUpdate(user);
    }

    public static String getCurrentUserID() {
        User user = User.getCurrentUser();
        return user == null ? null : user.getUserId();
    }

    /**
     * Returns the row only when exactly one exists. No rows, several rows (also logged as a
     * warning) or a SQLException (logged, with users left null) all give null.
     */
    public static User getCurrentUser() {
        List<User> users = null;
        try {
            users = DatabaseHelper.getHelper().getDao(User.class).queryForAll();
            if (users.size() > 1) {
                MLog.w(TAG, "BUG!!! MORE THAN ONE PROFILE: " + users.size());
            }
        } catch (SQLException e) {
            MLog.e(TAG, "Query database error!", e);
        }
        return users != null && users.size() == 1 ? users.get(0) : null;
    }

    /**
     * Saves through DatabaseHelper first, then hands the same instance to UserManager. Later
     * setter calls on that instance are seen there at once but reach the table only on another
     * save.
     */
    public static void saveOrUpdate(User user) {
        DatabaseHelper.getHelper().save(user);
        UserManager.sharedInstance().setCurrentUser(user);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String user_authorization) {
        this.authToken = user_authorization;
    }

    public String getAuthorization() {
        return authorization;
    }

    public void setAuthorization(String user_access_token) {
        this.authorization = user_access_token;
    }

}
