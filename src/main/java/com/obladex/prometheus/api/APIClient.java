/*
 * Static entry points to the cloud API, grouped by area in nested classes. Most methods build a
 * request with that request type's static builder, passing the caller's listener, and call
 * execute. Two calls work differently. The firmware check supplies its own listener, which hands
 * the firmware to FirmwareDownloadService and reports through an Android Handler. notifyServer
 * adds a bare POST to the shared request queue with no listener. wrap builds a one-key JSON body
 * from a map or a model.
 */
package com.obladex.prometheus.api;

import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obladex.prometheus.api.core.PrometheusApi;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.alarms.CreateAlarmRequest;
import com.obladex.prometheus.api.request.alarms.DeleteAlarmRequest;
import com.obladex.prometheus.api.request.alarms.EditAlarmRequest;
import com.obladex.prometheus.api.request.auth.SignInRequest;
import com.obladex.prometheus.api.request.auth.SignUpRequest;
import com.obladex.prometheus.api.request.auth.ThirdPartySignInRequest;
import com.obladex.prometheus.api.request.config.SupportedFeatureRequest;
import com.obladex.prometheus.api.request.device.DevicesRequest;
import com.obladex.prometheus.api.request.device.GetShineStatusRequest;
import com.obladex.prometheus.api.request.device.LatestFirmwareRequest;
import com.obladex.prometheus.api.request.device.PedometerRequest;
import com.obladex.prometheus.api.request.device.PedometersRequest;
import com.obladex.prometheus.api.request.fitness.AllResourcesRequest;
import com.obladex.prometheus.api.request.fitness.SettingsRequest;
import com.obladex.prometheus.api.request.fitness.UserStatisticsRequest;
import com.obladex.prometheus.api.request.lapcounting.GetLicenseRequest;
import com.obladex.prometheus.api.request.lapcounting.OrderRequest;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.api.request.profile.UserInfoRequest;
import com.obladex.prometheus.api.request.social.DownloadLeaderboardInfoRequest;
import com.obladex.prometheus.api.request.social.DownloadWorldFeedRequest;
import com.obladex.prometheus.api.request.social.SocialFriendFromMeRequest;
import com.obladex.prometheus.api.request.social.SocialFriendToMeRequest;
import com.obladex.prometheus.api.request.social.SocialFriendsRequest;
import com.obladex.prometheus.api.request.social.SocialFriendshipRequest;
import com.obladex.prometheus.api.request.social.SocialSearchFriendOnShineRequest;
import com.obladex.prometheus.api.request.social.SocialSearchUsersRequest;
import com.obladex.prometheus.app.PrometheusConfig;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.model.Alarm;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.FirmwareDownloadService;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points to the cloud API, one nested class per area. Each call builds a request and
 * queues it; the result arrives later through the listener.
 */
public class APIClient {

    /**
     * Private, since the class has only static members.
     */
    private APIClient() {
    }

    /**
     * Builds {key: value}, value being a map of JSON keys or a model turned into JSON by Gson.
     */
    public static JSONObject wrap(String key, Object value) {
        // A Map is copied into a JSONObject; anything else is written to JSON by Gson and parsed
        // back. Example: wrap("alarm", a map of hour to 7) gives {"alarm":{"hour":7}}. If Gson
        // writes the value as anything but a JSON object, the parse throws; the exception is
        // printed and the body is returned without the key.
        JSONObject body = new JSONObject();
        try {
            body.put(key, value instanceof Map ? new JSONObject((Map<?, ?>) value) : new JSONObject(PrometheusUtils.gson.toJson(value)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Covers sign-up, password sign-in and sign-in with a third-party service's token, each
     * reporting through the listener given.
     */
    public static class AuthApi {
        public static void signUp(String email, String password, RequestListener<SignUpRequest> l) {
            SignUpRequest.buildRequest(email, password, l).execute();
        }

        public static void signIn(String email, String password, RequestListener<SignInRequest> l) {
            SignInRequest.buildRequest(email, password, l).execute();
        }

        public static void signInWithThirdParty(String serviceName, String token, RequestListener<ThirdPartySignInRequest> l) {
            ThirdPartySignInRequest.buildRequest(serviceName, token, l).execute();
        }
    }

    /**
     * All three calls use SupportedFeatureRequest and differ only in the feature key sent, so
     * another feature needs only a new key string.
     */
    public static class ConfigAPI {
        public static void getSupportedDevices(RequestListener<SupportedFeatureRequest> l) {
            SupportedFeatureRequest.buildRequest("supported_devices", l).execute();
        }

        public static void getHeartRateSupport(RequestListener<SupportedFeatureRequest> l) {
            SupportedFeatureRequest.buildRequest("heart_rate", l).execute();
        }

        public static void getLatestAppVersionInfo(RequestListener<SupportedFeatureRequest> l) {
            SupportedFeatureRequest.buildRequest("android_app_version", l).execute();
        }
    }

    public static class DeviceApi {
        public static void listAllDevices(RequestListener<DevicesRequest> l) {
            DevicesRequest.buildListRequest(l).execute();
        }

        /**
         * Declares JSONException, so one thrown while building or executing the request reaches
         * the caller directly instead of the listener.
         */
        public static void changeDeviceStatus(Pedometer newCurrentDevice, RequestListener<DevicesRequest> l) throws JSONException {
            DevicesRequest.buildSetCurrentRequest(newCurrentDevice, l).execute();
        }

        /**
         * Unsetting goes through PedometersRequest, while listing devices and setting the current
         * one use DevicesRequest.
         */
        public static void unsetCurrentDevice(RequestListener<PedometersRequest> l) {
            PedometersRequest.buildUnsetCurrentRequest(l).execute();
        }

        public static void createOrUpdatePedometer(Pedometer pedometer, RequestListener<PedometerRequest> l) {
            PedometerRequest.buildCreateOrUpdateRequest(pedometer, l).execute();
        }

        /**
         * Takes the listener first and sends only the changed values given, unlike
         * createOrUpdatePedometer, which sends a whole Pedometer.
         */
        public static void updatePedometer(RequestListener<PedometerRequest> l, Map<String, Object> changedValues) {
            PedometerRequest.buildUpdateRequest(changedValues, l).execute();
        }

        public static void downloadShineStatus(String serialNumber, RequestListener<GetShineStatusRequest> l) {
            GetShineStatusRequest.buildRequest(serialNumber, l).execute();
        }

        /**
         * Asks for the model's latest firmware and has FirmwareDownloadService download it. The
         * service counts as checking from here until the download ends or the request fails;
         * handler, when given, hears the outcome.
         */
        public static void downloadLatestFirmwareWithHandler(final Handler handler, String modelNumber) {
            // The checking flag is raised before the request is built, so it is already set while
            // the request is in flight.
            FirmwareDownloadService.sharedInstance().setCheckingFirmware(true);
            LatestFirmwareRequest.buildRequest(modelNumber, new RequestListener<LatestFirmwareRequest>() {
                @Override
                public void onResponse(LatestFirmwareRequest response) {
                    // On success the flag stays raised, and the download takes over with the same
                    // handler.
                    FirmwareDownloadService.sharedInstance().download(response.getFirmware(), handler);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the flag is cleared here, and handler, which may be null, gets
                    // MSG_DOWNLOAD_FAILED.
                    FirmwareDownloadService.sharedInstance().setCheckingFirmware(false);
                    if (handler != null) {
                        handler.sendEmptyMessage(FirmwareDownloadService.MSG_DOWNLOAD_FAILED);
                    }
                }
            }).execute();
        }
    }

    public static class FitnessApi {
        public static void batchGetAllResource(String startDay, String endDay, RequestListener<AllResourcesRequest> l) {
            // The days go in Properties as the start_date and end_date parameters.
            Properties params = new Properties();
            params.put("start_date", startDay);
            params.put("end_date", endDay);
            AllResourcesRequest request = AllResourcesRequest.buildBatchGetAllResourcesRequest(params, l);
            // customData records the span as start~end on the request object the listener later
            // receives.
            request.customData = startDay + "~" + endDay;
            request.execute();
        }

        public static void updateUserSettings(Map<String, Object> changedValues, RequestListener<SettingsRequest> l) {
            SettingsRequest.buildUpdateRequest(changedValues, l).execute();
        }

        /**
         * The window is given as two int times rather than as day strings.
         */
        public static void getSettingsChanges(int startTime, int endTime, RequestListener<SettingsRequest> l) {
            SettingsRequest.buildChangesRequest(startTime, endTime, l).execute();
        }

        public static void downloadUserStatistics(RequestListener<UserStatisticsRequest> l) {
            UserStatisticsRequest.buildRequest(l).execute();
        }

        /**
         * Asks the server to fetch new data from the user's RunKeeper account, if linked.
         */
        public static void pullRunKeeperData() {
            notifyServer(PrometheusConfig.runkeeperNotifyUrl);
        }

        public static void pullMapMyFitnessData() {
            notifyServer(PrometheusConfig.mapmyfitnessNotifyUrl);
        }

        /**
         * The token is read once, when this is called, and captured, so the header uses it even if
         * the stored token changes before sending. No listeners are given, so the response and any
         * error are dropped.
         */
        private static void notifyServer(String url) {
            final String token = PrometheusApi.getInstance().getAuthorization();
            PrometheusApi.getInstance().getRequestQueue().add(new StringRequest(Request.Method.POST, url, null, null) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // Headers come from overriding getHeaders: the configured API key plus a
                    // bearer token.
                    headers.put("API_KEY", PrometheusConfig.apiKey);
                    headers.put("Authorization", "Bearer " + token);
                    return headers;
                }
            });
        }
    }

    public static class LicenseApi {
        public static void getLicense(String serialNumber, RequestListener<GetLicenseRequest> l) {
            Properties params = new Properties();
            // The serial number goes as the itemId parameter.
            params.put("itemId", serialNumber);
            GetLicenseRequest.buildGetLicenseRequest(params, l).execute();
        }

        /**
         * Asks the server to generate a license for the feature type rather than fetch one.
         */
        public static void generateLicense(String serialNumber, int licensableFeatureType, RequestListener<GetLicenseRequest> l) {
            GetLicenseRequest.buildGenerateLicenseForSpeedoShine2Request(serialNumber, licensableFeatureType, l).execute();
        }

        public static void createOrder(String serialNumber, int licensableFeatureType, RequestListener<OrderRequest> l) {
            OrderRequest.buildCreateRequest(serialNumber, licensableFeatureType, l).execute();
        }

        /**
         * Updates an order by its id with a receipt; createOrder takes a serial number and a
         * feature type instead.
         */
        public static void updateOrder(String orderId, String receipt, RequestListener<OrderRequest> l) {
            OrderRequest.buildUpdateRequest(orderId, receipt, l).execute();
        }
    }

    public static class ProfileApi {
        public static void getUserInfo(RequestListener<UserInfoRequest> l) {
            UserInfoRequest.buildRequest(l).execute();
        }

        public static void createProfile(RequestListener<ProfileRequest> l, Profile profile) {
            ProfileRequest.buildCreateRequest(profile, l).execute();
        }

        public static void updateProfile(RequestListener<ProfileRequest> l, Profile profile) {
            // Sends the whole profile as built by buildServerRequestModel, whereas
            // updateUserProfile sends only the changed values; both use ProfileRequest's update
            // builder.
            ProfileRequest.buildUpdateRequest(profile.buildServerRequestModel(), l).execute();
        }

        public static void updateUserProfile(Map<String, Object> changedValues, RequestListener<ProfileRequest> l) {
            ProfileRequest.buildUpdateRequest(changedValues, l).execute();
        }

        /**
         * Reads the profile of the user with the given uid.
         */
        public static void getUserProfileInfo(String uid, RequestListener<ProfileRequest> l) {
            ProfileRequest.buildGetRequest(uid, l).execute();
        }
    }

    public static class AlarmApi {
        /**
         * Each alarm call passes the whole Alarm to its own request type.
         */
        public static void createAlarm(Alarm alarm, RequestListener<CreateAlarmRequest> l) {
            CreateAlarmRequest.buildRequest(alarm, l).execute();
        }

        public static void editAlarm(Alarm alarm, RequestListener<EditAlarmRequest> l) {
            EditAlarmRequest.buildRequest(alarm, l).execute();
        }

        public static void deleteAlarm(Alarm alarm, RequestListener<DeleteAlarmRequest> l) {
            DeleteAlarmRequest.buildRequest(alarm, l).execute();
        }
    }

    public static class SocialApi {
        public static void searchFriends(RequestListener<SocialFriendsRequest> l) {
            SocialFriendsRequest.buildRequest(l).execute();
        }

        public static void searchFriendsRequestFromMe(RequestListener<SocialFriendFromMeRequest> l) {
            SocialFriendFromMeRequest.buildRequest(l).execute();
        }

        public static void searchFriendsRequestToMe(RequestListener<SocialFriendToMeRequest> l) {
            SocialFriendToMeRequest.buildRequest(l).execute();
        }

        public static void searchUsers(String keyword, RequestListener<SocialSearchUsersRequest> l) {
            SocialSearchUsersRequest.buildRequest(keyword, l).execute();
        }

        public static void searchThirdPartyFriends(RequestListener<SocialSearchFriendOnShineRequest> l) {
            // Built through the constructor, unlike the other social requests, which use a static
            // builder.
            new SocialSearchFriendOnShineRequest(l).execute();
        }

        public static void createFriendRequest(String uid, RequestListener<SocialFriendshipRequest> l) {
            // All friendship changes use SocialFriendshipRequest with an action word. Deleting a
            // sent request sends "cancel", while removeFriend sends "remove".
            SocialFriendshipRequest.buildRequest("create", uid, l).execute();
        }

        public static void deleteFriendRequest(String uid, RequestListener<SocialFriendshipRequest> l) {
            SocialFriendshipRequest.buildRequest("cancel", uid, l).execute();
        }

        public static void acceptFriend(String uid, RequestListener<SocialFriendshipRequest> l) {
            SocialFriendshipRequest.buildRequest("accept", uid, l).execute();
        }

        public static void ignoreFriend(String uid, RequestListener<SocialFriendshipRequest> l) {
            SocialFriendshipRequest.buildRequest("ignore", uid, l).execute();
        }

        public static void removeFriend(String uid, RequestListener<SocialFriendshipRequest> l) {
            SocialFriendshipRequest.buildRequest("remove", uid, l).execute();
        }

        /**
         * beforeTimestamp is a boxed Long and is handed to the builder as is.
         */
        public static void downloadWorldFeed(Long beforeTimestamp, RequestListener<DownloadWorldFeedRequest> l) {
            DownloadWorldFeedRequest.buildRequest(beforeTimestamp, l).execute();
        }

        public static void downloadLeaderBoardInfo(boolean hasAverageFriends, RequestListener<DownloadLeaderboardInfoRequest> l) {
            DownloadLeaderboardInfoRequest.buildRequest(hasAverageFriends, l).execute();
        }
    }
}
