/*
 * Turns the phone's contacts into a friend list without any sign-in. startAuthorize checks the
 * contacts permission, readContactNames collects up to 50 distinct trimmed names, and one user
 * search per name runs through APIClient. Each search's listener adds users whose name equals the
 * contact name, ignoring case, to a map keyed by uid. A shared countdown fires onAuthSuccess with
 * a null token once every search has answered or failed. friendList then holds the matches until
 * cleanLoginInfo clears it, and initialize must run first because the contact query uses the
 * context it stores.
 */
package com.obladex.prometheus.common.social;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.social.SocialSearchUsersRequest;
import com.obladex.prometheus.model.Friend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds friends among the phone's contacts: every contact's name is looked up among the users,
 * and users whose name is exactly that name are the matches (friendList), handed over as a
 * successful authorization.
 */
public class ContactsMatch extends AbsSocialSdkInterface {

    /** Lookups per match, so a large address book does not flood the server. */
    private static final int MAX_CONTACTS = 50;

    /**
     * Single instance, made on the first call to sharedInstance under the class lock.
     */
    private static ContactsMatch sInstance;

    /**
     * Null before any match and after cleanLoginInfo; otherwise the result of the last completed
     * match, replaced as a whole and never appended to.
     */
    public List<Friend> friendList;

    private Context mContext;

    public static synchronized ContactsMatch sharedInstance() {
        if (sInstance == null) {
            sInstance = new ContactsMatch();
        }
        return sInstance;
    }

    private ContactsMatch() {
    }

    @Override
    public String getServiceName() {
        return "contacts";
    }

    @Override
    public int getThirdPartNameResId() {
        return R.string.third_part_contacts;
    }

    @Override
    public int getAuthButtonIconResId() {
        return 0;
    }

    @Override
    public int getLinkButtonIconResId() {
        return R.drawable.ic_connect_contacts;
    }

    @Override
    protected void initialize(Context context) {
        // The application context is kept so the singleton does not hold on to a screen.
        mContext = context.getApplicationContext();
    }

    @Override
    public void cleanLoginInfo() {
        friendList = null;
    }

    @Override
    public void startAuthorize(Context context, final AuthCallback authCallback) {
        // Without the contacts permission nothing is read and the caller gets onAuthFailed at
        // once, on the calling thread.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            authCallback.onAuthFailed(this);
            return;
        }
        final Set<String> names = readContactNames();
        final Map<String, Friend> matches = new LinkedHashMap<String, Friend>();
        // No names means no searches, so the countdown below would never reach zero; success is
        // reported right away with an empty list instead.
        if (names.isEmpty()) {
            friendList = new ArrayList<Friend>();
            authCallback.onAuthSuccess(this, null);
            return;
        }
        // A one-element array lets the anonymous listeners decrement a shared count. It starts at
        // the number of names, e.g. 2 for {"Ann", "Bob"}, and the second answer, whichever it is,
        // brings it to 0.
        final int[] pending = {names.size()};
        for (final String name : names) {
            APIClient.SocialApi.searchUsers(name, new RequestListener<SocialSearchUsersRequest>() {
                @Override
                public void onResponse(SocialSearchUsersRequest response) {
                    if (response.friends != null) {
                        for (Friend friend : response.friends) {
                            // A search can return users whose name differs from the contact's;
                            // only names equal apart from case count. Keying by uid lists a user
                            // found through two contact names once, in first-found order.
                            if (name.equalsIgnoreCase(friend.getName())) {
                                matches.put(friend.getUid(), friend);
                            }
                        }
                    }
                    onLookupDone();
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed search still counts down, so one error neither blocks the callback
                    // nor fails the whole match; if every search fails, the list is empty.
                    onLookupDone();
                }

                private void onLookupDone() {
                    if (--pending[0] == 0) {
                        friendList = new ArrayList<Friend>(matches.values());
                        authCallback.onAuthSuccess(ContactsMatch.this, null);
                    }
                }
            });
        }
    }

    private Set<String> readContactNames() {
        Set<String> names = new LinkedHashSet<String>();
        Cursor cursor = mContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                // The set's size is checked after each row, so reading stops at 50 distinct names
                // even when many rows repeat a name. Names are trimmed first, so "Ann " and "Ann"
                // count once, while "ann" counts separately.
                while (cursor.moveToNext() && names.size() < MAX_CONTACTS) {
                    String name = cursor.getString(0);
                    if (name != null && name.trim().length() > 0) {
                        names.add(name.trim());
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return names;
    }

    @Override
    public boolean isSupportSearchFriendList() {
        return true;
    }

    @Override
    public boolean isSupportLogin() {
        // Contacts only search for friends, so this party is left out of the sign-in choices.
        return false;
    }

    @Override
    public boolean isSupportInCurrentLocale() {
        return true;
    }
}
