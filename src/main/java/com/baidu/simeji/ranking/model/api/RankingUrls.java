/*
 * Holds the ranking endpoint URLs, each built from the configured API base URL when the class is
 * initialised.
 */
package com.baidu.simeji.ranking.model.api;

import com.baidu.alredor.ServerConfig;

public final class RankingUrls {
    /**
     * The three list URLs end in "?" so PageLoader can append its query parameters directly; the
     * tag, vote and get-vote URLs carry none.
     */
    public static final String TOP_LIST_URL = ServerConfig.ApiUrls.apiBaseUrl + "ranking/emojiGame/getTopList?";

    public static final String RISE_RANK_URL = ServerConfig.ApiUrls.apiBaseUrl + "ranking/emojiGame/getRiseRankNew?";

    public static final String NEW_LIST_URL = ServerConfig.ApiUrls.apiBaseUrl + "ranking/emojiGame/getNewList?";

    public static final String TAG_SOURCE_URL = ServerConfig.ApiUrls.apiBaseUrl + "ranking/emojiGame/getTagSource";

    public static final String VOTE_URL = ServerConfig.ApiUrls.apiBaseUrl + "ranking/emojiGame/vote";

    public static final String GET_VOTE_URL = ServerConfig.ApiUrls.apiBaseUrl + "ranking/emojiGame/getVote";
}
