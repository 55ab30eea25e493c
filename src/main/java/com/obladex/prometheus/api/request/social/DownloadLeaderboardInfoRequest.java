package com.obladex.prometheus.api.request.social;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obladex.prometheus.api.core.PrometheusJsonObjectRequest;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.model.LeaderBoardInfo;

import java.util.Properties;

import org.json.JSONObject;

/**
 * GET of today's and yesterday's points of the signed-in user and their friends.
 */
public class DownloadLeaderboardInfoRequest extends PrometheusJsonObjectRequest<DownloadLeaderboardInfoRequest> {

    @Expose
    @SerializedName("leaderboard")
    public LeaderBoardInfo parseInfo;

    private DownloadLeaderboardInfoRequest(JSONObject requestBody, String urlPhrase, Properties parametersForGet, RequestListener<DownloadLeaderboardInfoRequest> listener) {
        super(requestBody, urlPhrase, parametersForGet, listener);
    }

    /**
     * @param hasAverageFriends whether the average users are among the friends, so that the board
     * with them is asked for
     */
    public static DownloadLeaderboardInfoRequest buildRequest(boolean hasAverageFriends, RequestListener<DownloadLeaderboardInfoRequest> listener) {
        Properties params = new Properties();
        params.put("with_average", String.valueOf(hasAverageFriends));
        return new DownloadLeaderboardInfoRequest(null, "social/leaderboard", params, listener);
    }

    @Override
    protected void buildResult(Object o) {
        parseInfo = ((DownloadLeaderboardInfoRequest) o).parseInfo;
    }
}
