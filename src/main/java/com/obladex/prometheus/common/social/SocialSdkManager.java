/*
 * Keeps the fixed list of third parties and talks to the server about linking them. The
 * constructor registers WeChat, LINE and contacts in that order; initialize passes the context to
 * each, and the two filters pick parties for friend search or sign-in. updateThirdPartyLinkState
 * maps the server's linked accounts back onto each party's flag by a source number.
 * linkWithThirdParty and switchOrLinkThirdParty both build a ThirdPartyRequest that posts the
 * service name and token, and turn its HTTP outcome into the matching callback, with status 409
 * read as the account belonging to another user.
 */
package com.obladex.prometheus.common.social;

import android.content.Context;

import com.android.volley.VolleyError;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.model.ThirdPartyUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The third parties the app knows, and linking one to the user's account on the server.
 */
public class SocialSdkManager {

    private static final String TAG = "SocialSdkManager";

    /** The server's source numbers of linked accounts, by service name. */
    private static final List<String> SOURCES = Arrays.asList("", "wechat", "line");

    /** HTTP conflict: the account is taken by another user. */
    private static final int STATUS_CONFLICT = 409;

    /**
     * onLinkFailed hands back the party and token, which are what switchOrLinkThirdParty needs to
     * try again.
     */
    public interface LinkCallback {
        void onLinkSucceed();

        void onLinkFailed(boolean isAlreadyLinkedToAnotherUser, AbsSocialSdkInterface thirdParty, String authToken);
    }

    /**
     * onSwitchOrLinkError covers requests that got no HTTP answer; onSwitchOrLinkFailed covers
     * answers with an error status, its flag true only for 409.
     */
    public interface SwitchOrLinkCallback {
        void onSwitchOrLinkSucceed();

        void onSwitchOrLinkFailed(boolean isThirdPartyEvlariaUser);

        void onSwitchOrLinkError(boolean isNetWorkError);
    }

    private static SocialSdkManager sInstance;

    private final List<AbsSocialSdkInterface> mThirdParties = new ArrayList<AbsSocialSdkInterface>();

    public static synchronized SocialSdkManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new SocialSdkManager();
        }
        return sInstance;
    }

    /**
     * This order is the order of every list this manager returns.
     */
    private SocialSdkManager() {
        mThirdParties.add(WechatSdk.sharedInstance());
        mThirdParties.add(LineSdk.sharedInstance());
        mThirdParties.add(ContactsMatch.sharedInstance());
    }

    /**
     * Must run before any party's startAuthorize: WechatSdk creates its API object here and
     * ContactsMatch stores the context it queries contacts with.
     */
    public void initialize(Context context) {
        for (AbsSocialSdkInterface thirdParty : mThirdParties) {
            thirdParty.initialize(context);
        }
    }

    /**
     * No locale check here, so WeChat is offered for friend search in any language, and contacts
     * always is.
     */
    public List<AbsSocialSdkInterface> getSupportFriendListSearchThirdParties() {
        List<AbsSocialSdkInterface> result = new ArrayList<AbsSocialSdkInterface>();
        for (AbsSocialSdkInterface thirdParty : mThirdParties) {
            if (thirdParty.isSupportSearchFriendList()) {
                result.add(thirdParty);
            }
        }
        return result;
    }

    public List<AbsSocialSdkInterface> getSupportLoginThirdParties() {
        List<AbsSocialSdkInterface> result = new ArrayList<AbsSocialSdkInterface>();
        for (AbsSocialSdkInterface thirdParty : mThirdParties) {
            // Contacts is never included, as it does not support login; WeChat is included only in
            // a Chinese-language locale.
            if (thirdParty.isSupportLogin() && thirdParty.isSupportInCurrentLocale()) {
                result.add(thirdParty);
            }
        }
        return result;
    }

    public void cleanLoginInfo(List<AbsSocialSdkInterface> thirdParties) {
        for (AbsSocialSdkInterface thirdParty : thirdParties) {
            thirdParty.cleanLoginInfo();
        }
    }

    /**
     * Marks linked exactly the parties among the account's linked accounts.
     */
    public static void updateThirdPartyLinkState(List<AbsSocialSdkInterface> thirdParties, List<ThirdPartyUser> linked) {
        for (AbsSocialSdkInterface thirdParty : thirdParties) {
            // The position in SOURCES is the source number: "wechat" gives 1 and "line" gives 2,
            // while "contacts" is absent, gets -1 and so is never marked linked. Every party is
            // set, so one missing from the server's list becomes unlinked rather than keeping its
            // old flag.
            int source = SOURCES.indexOf(thirdParty.getServiceName());
            boolean isLinked = false;
            for (ThirdPartyUser user : linked) {
                isLinked |= source > 0 && user.getSource() == source;
            }
            thirdParty.setLinkState(isLinked);
        }
    }

    /**
     * Links the account the user just signed in to with this user. It fails as already linked
     * when another user has it.
     */
    public void linkWithThirdParty(final AbsSocialSdkInterface thirdParty, final String authToken,
                                   final LinkCallback callback) {
        // For example a WeChat link posts to profile/third_parties/link with the party's own
        // timeout, 30000 ms unless the party overrides getRequestTimeout.
        ThirdPartyRequest.build("link", thirdParty.getServiceName(), authToken, thirdParty.getRequestTimeout(),
                new RequestListener<ThirdPartyRequest>() {
                    @Override
                    public void onResponse(ThirdPartyRequest response) {
                        callback.onLinkSucceed();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MLog.i(TAG, "Link " + thirdParty.getServiceName() + " failed: " + error);
                        // The flag is true only for a 409 answer; a timeout or any other status
                        // reports a plain failure.
                        callback.onLinkFailed(isConflict(error), thirdParty, authToken);
                    }
                }).execute();
    }

    /**
     * Moves the account from the other user to this one. It fails when the account is the other
     * user's own sign-in.
     */
    public void switchOrLinkThirdParty(String serviceName, String authToken, int timeout,
                                       final SwitchOrLinkCallback callback) {
        ThirdPartyRequest.build("switch", serviceName, authToken, timeout, new RequestListener<ThirdPartyRequest>() {
            @Override
            public void onResponse(ThirdPartyRequest response) {
                callback.onSwitchOrLinkSucceed();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // No networkResponse means the server never answered, such as on a timeout or with
                // no connection, so this is reported as a network error rather than a refusal.
                if (error.networkResponse == null) {
                    callback.onSwitchOrLinkError(true);
                } else {
                    callback.onSwitchOrLinkFailed(isConflict(error));
                }
            }
        }).execute();
    }

    /**
     * An error without a response is never a conflict, so this is also safe to call for timeouts.
     */
    private static boolean isConflict(VolleyError error) {
        return error.networkResponse != null && error.networkResponse.statusCode == STATUS_CONFLICT;
    }

    /**
     * POST {"service": name, "token": token} to profile/third_parties/link or .../switch.
     */
    static class ThirdPartyRequest extends PrometheusJsonObjectRequest<ThirdPartyRequest> {

        private ThirdPartyRequest(JSONObject body, String urlPhrase, RequestListener<ThirdPartyRequest> listener) {
            super(body, urlPhrase, null, listener);
        }

        /**
         * Builds body and URL in one place, so link and switch differ only in the action word
         * appended to the path.
         */
        static ThirdPartyRequest build(String action, String serviceName, String authToken, int timeout,
                                       RequestListener<ThirdPartyRequest> listener) {
            JSONObject body = new JSONObject();
            try {
                body.put("service", serviceName);
                body.put("token", authToken);
            } catch (JSONException e) {
                // Rethrown unchecked so build and its callers need no checked-exception handling.
                throw new IllegalStateException(e);
            }
            ThirdPartyRequest request = new ThirdPartyRequest(body, "profile/third_parties/" + action, listener);
            request.setRequestTimeout(timeout);
            return request;
        }
    }
}
