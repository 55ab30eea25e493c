/*
 * Answers each request on one handler: route strips a leading /v1/, /v2/ or /link/ from the path
 * and dispatches on the rest, and handle turns its result into the response: bytes go out as JPEG,
 * a String as HTML, a JsonObject as JSON with a success meta added when it has none. An ApiError,
 * or any RuntimeException such as one from a malformed body or query, becomes a JSON error with
 * the HTTP status it carries, or 400 for a RuntimeException. Sign-up, sign-in, avatars, the ticket
 * form and the gallery page need no token. Every other path needs one from the auth_token header,
 * or from Authorization with its leading scheme word stripped. All state sits in the instance's
 * fields, and one counter numbers accounts, pedometers, orders, alarms, feed items and tickets.
 */
package com.obladex.prometheus.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A stand-in for the app's cloud API, which can't be had here: a small working HTTP server on
 * 127.0.0.1 (the JDK's com.sun.net.httpserver) at the port of production.properties. It serves the
 * URL phrases of the app's request classes under /v2/ (API_SERVER), /v1/ (API_SERVER_V1), /link/
 * (LINK_API_SERVER) and /notify/, and the support desk's ticket form (HELPDESK_URL), keeps everything
 * in memory (accounts and tokens, profiles, pedometers with their alarms, settings, fitness days,
 * friendships, feed, buttons, tickets) and answers from what it
 * holds: {"meta":{"code":1000,…},…} on success, an HTTP error with "meta" and "error" parts
 * otherwise. It holds no feature flags and no firmware, and its licence endpoint
 * (device_licenses) and order payments always refuse.
 */
public class CloudApiServer {

    public static final int PORT = 18377;

    private static final String[] DAY_LISTS = {"activity_list", "graph_list", "sleep_list", "timeline_list",
            "food_list", "weight_list", "drive_list", "heart_rate_list"};
    /** The partner apps whose calls this server takes: data pulls under /notify/, account links. */
    private static final String[] PARTNER_APPS = {"RunKeeper", "MapMyFitness", "WeChat", "LINE"};

    private final List<Account> mAccounts = new ArrayList<>();
    private final Map<String, Account> mTokens = new HashMap<>();
    /** Pending friend requests as "from>to", friendships as both "a>b" and "b>a". */
    private final Set<String> mRequests = new HashSet<>();
    private final Set<String> mFriendships = new HashSet<>();
    private final List<JsonObject> mFeed = new ArrayList<>();
    /** The support tickets taken, each as its form fields. */
    private final List<Map<String, String>> mTickets = new ArrayList<>();
    private HttpServer mServer;
    private int mLastId;

    private static class Account {
        String uid;
        String email;
        String password;
        JsonObject profile;
        byte[] avatar;
        JsonArray thirdParties = new JsonArray();
        Map<String, List<JsonObject>> store = new HashMap<>();

        List<JsonObject> list(String name) {
            return store.computeIfAbsent(name, k -> new ArrayList<>());
        }
    }

    /** A refusal: the HTTP status, the error status the client reads, and the meta code. */
    private static class ApiError extends Exception {
        final int httpStatus;
        final int status;
        final int code;

        ApiError(int httpStatus, int status, int code, String message) {
            super(message);
            this.httpStatus = httpStatus;
            this.status = status;
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        new CloudApiServer().start();
        System.out.println("Cloud API stand-in listening on http://127.0.0.1:" + PORT + "/");
    }

    public void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int httpStatus = 200;
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        try {
            Object answer = route(exchange);
            if (answer instanceof byte[]) {
                bytes = (byte[]) answer;
                type = "image/jpeg";
            } else if (answer instanceof String) {
                bytes = ((String) answer).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                JsonObject json = (JsonObject) answer;
                if (!json.has("meta")) {
                    json.add("meta", meta(1000, "OK"));
                }
                bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError | RuntimeException thrown) {
            // A body or query the server can't read is answered as a bad request.
            ApiError e = thrown instanceof ApiError ? (ApiError) thrown : new ApiError(400, 400, 400, "Bad request: " + thrown);
            httpStatus = e.httpStatus;
            JsonObject error = meta(e.code, e.getMessage());
            error.addProperty("status", e.status);
            JsonObject json = new JsonObject();
            json.add("meta", meta(e.code, e.getMessage()));
            json.add("error", error);
            bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(httpStatus, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange exchange) throws ApiError, IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/requests/mobile_api/create.json")) {
            return ticket(exchange);
        } else if (path.equals("/appgallery/")) {
            return appGallery();
        }
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonObject body = new JsonObject();
        JsonElement parsed = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
        if (parsed.isJsonObject()) {
            body = parsed.getAsJsonObject();
        }
        String phrase = path.replaceFirst("^/(v1|v2|link)/", "");
        if (phrase.equals("auth/sign_up")) {
            return signUp(body);
        } else if (phrase.equals("auth/sign_in")) {
            return signIn(body);
        } else if (phrase.equals("auth/third_parties/sign_in")) {
            return thirdPartySignIn(body);
        } else if (phrase.equals("config/supported_features")) {
            throw new ApiError(404, 404, 1100, "No feature " + query.get("name"));
        } else if (phrase.equals("firmwares/latest")) {
            throw new ApiError(404, 404, 1100, "No firmware for " + query.get("model_number"));
        } else if (phrase.startsWith("avatars/")) {
            Account owner = account(phrase.substring(8));
            if (owner == null || owner.avatar == null) {
                throw new ApiError(404, 404, 1100, "No avatar");
            }
            return owner.avatar;
        }
        Account me = authenticate(exchange);
        if (path.startsWith("/notify/")) {
            return new JsonObject();
        } else if (phrase.startsWith("profile/") || phrase.startsWith("social/")) {
            return social(me, phrase, query, body);
        } else if (phrase.startsWith("fitness/")) {
            return fitness(me, phrase, query, body);
        } else if (phrase.startsWith("pedometers")) {
            return pedometers(me, phrase, query, body);
        } else if (phrase.startsWith("alarms/")) {
            return saveItem(me.list("alarms"), "alarm", body.getAsJsonObject("alarm"), phrase.substring(7));
        } else if (phrase.startsWith("button/")) {
            return buttons(me, phrase, query, body);
        } else if (phrase.equals("device_licenses")) {
            throw new ApiError(403, 403, 2802, "No license can be granted");
        } else if (phrase.equals("orders")) {
            JsonObject order = body.deepCopy();
            order.addProperty("orderId", newId());
            order.addProperty("paymentState", 0);
            me.list("orders").add(order);
            return order.deepCopy();
        } else if (phrase.equals("orders/update")) {
            throw new ApiError(402, 402, 2804, "The payment could not be verified");
        }
        throw new ApiError(404, 404, 404, "Unknown path " + path);
    }

    /** APPGALLERY_URL: a plain page listing the partner apps. */
    private static String appGallery() {
        StringBuilder page = new StringBuilder("<html><body><h1>App gallery</h1><ul>");
        for (String app : PARTNER_APPS) {
            page.append("<li>").append(app).append("</li>");
        }
        return page.append("</ul></body></html>").toString();
    }

    private JsonObject signUp(JsonObject body) throws ApiError {
        String email = str(body, "email");
        for (Account account : mAccounts) {
            if (account.email.equalsIgnoreCase(email)) {
                throw new ApiError(409, 409, 409, "This email is already used");
            }
        }
        Account account = new Account();
        account.uid = newId();
        account.email = email;
        account.password = str(body, "password");
        mAccounts.add(account);
        return token(account);
    }

    private JsonObject signIn(JsonObject body) throws ApiError {
        for (Account account : mAccounts) {
            if (account.email.equalsIgnoreCase(str(body, "email")) && account.password.equals(str(body, "password"))) {
                return token(account);
            }
        }
        throw new ApiError(401, 4011, 4011, "Invalid email or password");
    }

    /**
     * Signs in the user that the third-party token is linked to, or makes an account without email
     * or password and links the token to it.
     */
    private JsonObject thirdPartySignIn(JsonObject body) throws ApiError {
        JsonObject link = thirdParty(body);
        for (Account account : mAccounts) {
            if (account.thirdParties.contains(link)) {
                return token(account);
            }
        }
        Account account = new Account();
        account.uid = newId();
        account.email = "";
        mAccounts.add(account);
        linkThirdParty(account, body, false);
        JsonObject answer = token(account);
        answer.addProperty("is_new_user", true);
        return answer;
    }

    private JsonObject token(Account account) {
        String token = UUID.randomUUID().toString();
        mTokens.put(token, account);
        JsonObject answer = new JsonObject();
        answer.addProperty("auth_token", token);
        return answer;
    }

    private Account authenticate(HttpExchange exchange) throws ApiError {
        String token = exchange.getRequestHeaders().getFirst("auth_token");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization != null) {
            token = authorization.replaceFirst("^\\w*\\s*", "");
        }
        Account account = token == null ? null : mTokens.get(token);
        if (account == null) {
            throw new ApiError(401, 401, 401, "Missing or unknown token");
        }
        return account;
    }

    private JsonObject social(Account me, String phrase, Map<String, String> query, JsonObject body) throws ApiError {
        JsonObject answer = new JsonObject();
        switch (phrase) {
            case "profile/user_info":
                answer.addProperty("uid", me.uid);
                answer.addProperty("email", me.email);
                answer.add("third_parties", me.thirdParties);
                return answer;
            case "profile/create":
            case "profile/update":
                answer.add("profile", updateProfile(me, body.getAsJsonObject("profile")));
                return answer;
            case "profile/third_parties/link":
            case "profile/third_parties/switch":
                answer.add("third_parties", linkThirdParty(me, body, phrase.endsWith("switch")));
                return answer;
            case "profile/get":
                Account other = account(query.get("uid"));
                if (other == null || other.profile == null) {
                    throw new ApiError(404, 404, 306, "No such user");
                }
                answer.add("profile", other.profile);
                answer.add("statistics", statistics(other));
                answer.addProperty("friend_status", friendStatus(me, other));
                return answer;
            case "social/friendships/get_friends":
                return users(me, null, 3);
            case "social/friendships/get_requests_from_me":
                return users(me, null, 1);
            case "social/friendships/get_requests_to_me":
                return users(me, null, 2);
            case "social/users/search":
                return users(me, query.get("keyword").toLowerCase(), -1);
            case "social/friendships/get_suggested_friends":
                if (me.thirdParties.size() == 0) {
                    throw new ApiError(400, 400, 2208, "No third-party account linked");
                }
                return users(me, "", -2);
            case "social/feed/world":
                long before = query.containsKey("before") ? Long.parseLong(query.get("before")) : Long.MAX_VALUE;
                JsonArray events = new JsonArray();
                for (int i = mFeed.size() - 1; i >= 0 && events.size() < 20; i--) {
                    if (mFeed.get(i).get("timestamp").getAsLong() < before) {
                        events.add(mFeed.get(i));
                    }
                }
                answer.add("events", events);
                return answer;
            case "social/leaderboard":
                JsonObject board = new JsonObject();
                board.add("today", leaderboard(me, 0));
                board.add("yesterday", leaderboard(me, 1));
                answer.add("leaderboard", board);
                return answer;
            default:
                return friendship(me, phrase.replace("social/friendships/", ""), account(str(body, "uid")));
        }
    }

    private JsonObject updateProfile(Account me, JsonObject values) throws ApiError {
        String handle = str(values, "handle");
        for (Account account : mAccounts) {
            if (handle != null && account != me && account.profile != null && handle.equalsIgnoreCase(str(account.profile, "handle"))) {
                throw new ApiError(409, 409, 2400, "This handle is already used");
            }
        }
        if (me.profile == null) {
            me.profile = new JsonObject();
            me.profile.addProperty("createdAt", now());
        }
        if (values.has("avatarImg")) {
            me.avatar = Base64.getMimeDecoder().decode(values.remove("avatarImg").getAsString());
            values.addProperty("avatar", "http://127.0.0.1:" + PORT + "/v2/avatars/" + me.uid + "?t=" + now());
        }
        // The creation time is the server's own: the app's values don't change it.
        JsonElement createdAt = me.profile.get("createdAt");
        merge(me.profile, values);
        me.profile.add("createdAt", createdAt);
        if (handle != null) {
            me.profile.addProperty("handleLower", handle.toLowerCase());
        }
        me.profile.addProperty("serverId", me.uid);
        me.profile.addProperty("updatedAt", now());
        return me.profile;
    }

    /**
     * Links the third-party account that the token stands for (the service can't be asked here
     * whose it is) to me; one linked to another user is refused with 409, or taken over by switch.
     */
    private JsonArray linkThirdParty(Account me, JsonObject body, boolean takeOver) throws ApiError {
        JsonObject link = thirdParty(body);
        for (Account other : mAccounts) {
            if (other != me && other.thirdParties.contains(link)) {
                if (!takeOver) {
                    throw new ApiError(409, 409, 409, "This account is linked to another user");
                }
                other.thirdParties.remove(link);
            }
        }
        if (!me.thirdParties.contains(link)) {
            me.thirdParties.add(link);
        }
        return me.thirdParties;
    }

    private static JsonObject thirdParty(JsonObject body) {
        JsonObject link = new JsonObject();
        // Source numbers as the app's SocialSdkManager counts them.
        link.addProperty("source", Arrays.asList("", "wechat", "line").indexOf(str(body, "service")));
        link.addProperty("source_user_id", str(body, "token"));
        return link;
    }

    /**
     * The users with the given friend status, or (status -1) those whose handle or name holds the
     * keyword, or (status -2) those sharing a third-party source with me.
     */
    private JsonObject users(Account me, String keyword, int status) {
        JsonArray users = new JsonArray();
        for (Account other : mAccounts) {
            if (other == me || other.profile == null) {
                continue;
            }
            int friendStatus = friendStatus(me, other);
            String text = (str(other.profile, "handle") + " " + str(other.profile, "name")).toLowerCase();
            boolean sharesSource = false;
            for (JsonElement mine : me.thirdParties) {
                for (JsonElement theirs : other.thirdParties) {
                    sharesSource |= mine.getAsJsonObject().get("source").equals(theirs.getAsJsonObject().get("source"));
                }
            }
            if (status == friendStatus || (status == -1 && text.contains(keyword)) || (status == -2 && sharesSource)) {
                users.add(friend(other, friendStatus));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("users", users);
        return answer;
    }

    private JsonObject friend(Account account, int status) {
        JsonObject friend = new JsonObject();
        friend.addProperty("uid", account.uid);
        friend.addProperty("name", str(account.profile, "name"));
        friend.addProperty("handle", str(account.profile, "handle"));
        friend.addProperty("avatar", str(account.profile, "avatar"));
        friend.addProperty("status", status);
        friend.add("create_at", account.profile.get("createdAt"));
        return friend;
    }

    private int friendStatus(Account me, Account other) {
        if (mFriendships.contains(me.uid + ">" + other.uid)) {
            return 3;
        }
        return mRequests.contains(me.uid + ">" + other.uid) ? 1 : mRequests.contains(other.uid + ">" + me.uid) ? 2 : 0;
    }

    private JsonObject friendship(Account me, String action, Account other) throws ApiError {
        if (other == null) {
            throw new ApiError(404, 404, 306, "No such user");
        }
        String fromMe = me.uid + ">" + other.uid;
        String toMe = other.uid + ">" + me.uid;
        switch (action) {
            case "create":
                if (friendStatus(me, other) == 0) {
                    mRequests.add(fromMe);
                }
                break;
            case "cancel":
                mRequests.remove(fromMe);
                break;
            case "ignore":
                mRequests.remove(toMe);
                break;
            case "accept":
                if (!mRequests.remove(toMe)) {
                    throw new ApiError(404, 404, 2205, "No friend request from this user");
                }
                mFriendships.add(fromMe);
                mFriendships.add(toMe);
                JsonObject text = new JsonObject();
                text.addProperty("text", str(me.profile, "name") + " and " + str(other.profile, "name") + " are now friends");
                JsonObject item = friend(me, 3);
                item.add("event", text);
                item.addProperty("timestamp", now());
                item.addProperty("serverId", newId());
                mFeed.add(item);
                break;
            case "remove":
                if (!mFriendships.remove(fromMe) || !mFriendships.remove(toMe)) {
                    throw new ApiError(404, 404, 2205, "This user is not your friend");
                }
                break;
            default:
                throw new ApiError(404, 404, 404, "Unknown friendship action " + action);
        }
        return new JsonObject();
    }

    private JsonArray leaderboard(Account me, int daysAgo) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
        List<JsonObject> items = new ArrayList<>();
        for (Account account : mAccounts) {
            if ((account == me || friendStatus(me, account) == 3) && account.profile != null) {
                JsonObject item = friend(account, friendStatus(me, account));
                JsonObject activity = find(account.list("activity_list"), "date", day);
                item.addProperty("points", activity == null ? 0 : activity.get("points").getAsDouble());
                items.add(item);
            }
        }
        // Ranked: the most points first.
        items.sort((a, b) -> Double.compare(b.get("points").getAsDouble(), a.get("points").getAsDouble()));
        return array(items.toArray());
    }

    private JsonObject statistics(Account account) {
        double best = 0;
        double distance = 0;
        int goalsHit = 0;
        for (JsonObject day : account.list("activity_list")) {
            double points = day.has("points") ? day.get("points").getAsDouble() : 0;
            best = Math.max(best, points);
            distance += day.has("distance") ? day.get("distance").getAsDouble() : 0;
            goalsHit += day.has("goal") && points >= day.get("goal").getAsDouble() ? 1 : 0;
        }
        double sleep = 0;
        for (JsonObject day : account.list("sleep_list")) {
            sleep += day.has("sleep_duration") ? day.get("sleep_duration").getAsDouble() : 0;
        }
        JsonObject statistics = new JsonObject();
        statistics.addProperty("best_record", (int) best);
        statistics.addProperty("total_goals_hit", goalsHit);
        statistics.addProperty("lifetime_distance", distance);
        statistics.addProperty("average_sleep", account.list("sleep_list").isEmpty() ? 0 : sleep / account.list("sleep_list").size());
        return statistics;
    }

    private JsonObject fitness(Account me, String phrase, Map<String, String> query, JsonObject body) {
        JsonObject answer = new JsonObject();
        if (phrase.equals("fitness/statistics")) {
            answer.add("statistics", statistics(me));
        } else if (phrase.equals("fitness/settings/update")) {
            List<JsonObject> history = me.list("settings");
            JsonObject settings = history.isEmpty() ? new JsonObject() : history.get(history.size() - 1).deepCopy();
            settings.addProperty("timestamp", now());
            merge(settings, body.getAsJsonObject("settings"));
            history.add(settings);
            answer.add("settings_changes", array(settings));
        } else if (phrase.equals("fitness/settings/changes")) {
            JsonArray changes = new JsonArray();
            for (JsonObject settings : me.list("settings")) {
                long timestamp = settings.get("timestamp").getAsLong();
                if (timestamp >= Long.parseLong(query.get("start_time")) && timestamp <= Long.parseLong(query.get("end_time"))) {
                    changes.add(settings);
                }
            }
            answer.add("settings_changes", changes);
        } else if (phrase.equals("fitness/resource/batch_get")) {
            for (String name : DAY_LISTS) {
                JsonArray days = new JsonArray();
                for (JsonObject day : me.list(name)) {
                    String date = str(day, "date");
                    if (date.compareTo(query.get("start_date")) >= 0 && date.compareTo(query.get("end_date")) <= 0) {
                        days.add(day);
                    }
                }
                answer.add(name, days);
            }
        } else if (phrase.equals("fitness/drive/insert")) {
            // One drive session: it joins the drive day of its date, with its top and average
            // g-force worked out from its readings.
            List<JsonObject> days = me.list("drive_list");
            JsonObject day = find(days, "date", str(body, "date"));
            if (day == null) {
                day = new JsonObject();
                day.addProperty("date", str(body, "date"));
                day.add("sessions", new JsonArray());
                days.add(day);
            }
            double top = 0;
            double sum = 0;
            for (JsonElement gravity : body.getAsJsonArray("gravity_list")) {
                top = Math.max(top, gravity.getAsDouble());
                sum += gravity.getAsDouble();
            }
            JsonObject session = body.deepCopy();
            session.remove("date");
            session.addProperty("top_gravity", top);
            session.addProperty("avg_gravity", sum / Math.max(1, body.getAsJsonArray("gravity_list").size()));
            day.getAsJsonArray("sessions").add(session);
            answer.add("drive_session", session);
        } else {
            // fitness/<kind>/insert: each "…_list" array of days replaces the stored days of the
            // same dates.
            for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                if (entry.getKey().endsWith("_list") && entry.getValue().isJsonArray()) {
                    for (JsonElement day : entry.getValue().getAsJsonArray()) {
                        List<JsonObject> days = me.list(entry.getKey());
                        days.remove(find(days, "date", str(day.getAsJsonObject(), "date")));
                        days.add(day.getAsJsonObject());
                    }
                    answer.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return answer;
    }

    private JsonObject pedometers(Account me, String phrase, Map<String, String> query, JsonObject body) throws ApiError {
        List<JsonObject> pedometers = me.list("pedometers");
        JsonObject answer = new JsonObject();
        if (phrase.equals("pedometers/status")) {
            String serialNumber = query.get("serial_number");
            int owners = 0;
            boolean mine = false;
            for (Account account : mAccounts) {
                boolean owns = find(account.list("pedometers"), "serialNumberString", serialNumber) != null;
                owners += owns ? 1 : 0;
                mine |= owns && account == me;
            }
            answer.addProperty("serial_number", serialNumber);
            // 4: already this account's, 0: another account's, 1: free.
            answer.addProperty("result", mine ? 4 : owners > 0 ? 0 : 1);
            answer.addProperty("duplicated", owners > 1 ? 1 : 0);
            return answer;
        } else if (phrase.equals("pedometers/create_or_update") || phrase.equals("pedometers/update")) {
            JsonObject values = body.getAsJsonObject("pedometer");
            boolean byId = phrase.equals("pedometers/update");
            JsonObject pedometer = byId ? find(pedometers, "serverId", str(values, "serverId"))
                    : find(pedometers, "serialNumberString", str(values, "serialNumberString"));
            if (pedometer == null && byId) {
                throw new ApiError(404, 404, 1100, "No such pedometer");
            } else if (pedometer == null) {
                pedometer = new JsonObject();
                pedometer.addProperty("serverId", newId());
                pedometers.add(pedometer);
            } else if (!byId && pedometer.get("updatedAt").getAsLong() > values.get("updatedAt").getAsLong()) {
                // The server's copy is newer than the one sent: it wins and is sent back.
                answer.add("meta", meta(1001, "The server has a newer pedometer"));
                answer.add("pedometer", pedometer);
                return answer;
            }
            merge(pedometer, values);
            pedometer.addProperty("updatedAt", now());
            if (values.has("isCurrent") && values.get("isCurrent").getAsBoolean()) {
                setCurrent(pedometers, str(pedometer, "serverId"));
            }
            answer.add("pedometer", pedometer);
            return answer;
        }
        if (phrase.equals("pedometers/set_current")) {
            setCurrent(pedometers, str(body, "serverId"));
        } else if (phrase.equals("pedometers/unset_current")) {
            setCurrent(pedometers, null);
        }
        JsonArray list = new JsonArray();
        for (JsonObject pedometer : pedometers) {
            // Each pedometer comes with the account's alarms set on it.
            JsonObject copy = pedometer.deepCopy();
            JsonArray alarms = new JsonArray();
            for (JsonObject alarm : me.list("alarms")) {
                if (str(pedometer, "serverId").equals(str(alarm, "pedometer_id"))) {
                    alarms.add(alarm.deepCopy());
                }
            }
            copy.add("alarms", alarms);
            list.add(copy);
        }
        answer.add("pedometers", list);
        return answer;
    }

    private void setCurrent(List<JsonObject> pedometers, String serverId) {
        for (JsonObject pedometer : pedometers) {
            pedometer.addProperty("isCurrent", str(pedometer, "serverId").equals(serverId));
        }
    }

    /**
     * Creates, updates or deletes an item of a list by its serverId.
     */
    private JsonObject saveItem(List<JsonObject> items, String key, JsonObject values, String action) throws ApiError {
        JsonObject item = find(items, "serverId", str(values, "serverId"));
        if (action.equals("create")) {
            item = values.deepCopy();
            item.addProperty("serverId", newId());
            items.add(item);
        } else if (item == null) {
            throw new ApiError(404, 404, 1100, "No such " + key);
        } else if (action.equals("delete")) {
            items.remove(item);
        } else {
            merge(item, values);
        }
        JsonObject answer = new JsonObject();
        answer.add(key, item);
        return answer;
    }

    private JsonObject buttons(Account me, String phrase, Map<String, String> query, JsonObject body) throws ApiError {
        List<JsonObject> buttons = me.list("buttons");
        JsonObject values = body.has("button") ? body.getAsJsonObject("button") : new JsonObject();
        String serialNumber = values.has("serial_number") ? str(values, "serial_number") : query.get("serial_number");
        JsonObject button = find(buttons, "serial_number", serialNumber);
        if (phrase.equals("button/link")) {
            buttons.remove(button);
            button = values.deepCopy();
            buttons.add(button);
        } else if (button == null) {
            throw new ApiError(404, 404, 1100, "No button " + serialNumber);
        } else if (phrase.equals("button/unlink")) {
            buttons.remove(button);
        } else {
            merge(button, values);
        }
        JsonObject answer = new JsonObject();
        answer.add("button", button);
        return answer;
    }

    /**
     * The support desk's ticket form (HELPDESK_URL): keeps the ticket and answers with its request.
     */
    private JsonObject ticket(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseQuery(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        mTickets.add(form);
        JsonObject request = new JsonObject();
        request.addProperty("id", newId());
        request.addProperty("subject", form.get("subject"));
        request.addProperty("requester", form.get("email"));
        JsonObject answer = new JsonObject();
        answer.add("request", request);
        return answer;
    }

    public List<Map<String, String>> getTickets() {
        return mTickets;
    }

    private Account account(String uid) {
        for (Account account : mAccounts) {
            if (account.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        for (JsonObject item : items) {
            if (value != null && value.equals(str(item, key))) {
                return item;
            }
        }
        return null;
    }

    private static void merge(JsonObject target, JsonObject values) {
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            target.add(entry.getKey(), entry.getValue());
        }
    }

    private static JsonArray array(Object... items) {
        JsonArray array = new JsonArray();
        for (Object item : items) {
            array.add((JsonElement) item);
        }
        return array;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject meta(int code, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        meta.addProperty("message", message);
        return meta;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String newId() {
        return String.valueOf(++mLastId);
    }
}
