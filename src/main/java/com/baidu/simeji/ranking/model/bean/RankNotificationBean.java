/*
 * Gson-mapped ranking notification payload whose rank type string is turned into either a numeric
 * category or a priority.
 */
package com.baidu.simeji.ranking.model.bean;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

@NoProguard
public class RankNotificationBean {

    @SerializedName("rank_no")
    public int rank;

    @SerializedName("rank_type")
    public String type;

    public String guid;

    /**
     * Maps "top", "latest" and "trending" to 1, 2 and 3; null or any other string, including
     * "norank", gives 0.
     */
    public int getRankType() {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case "top":
                return 1;
            case "latest":
                return 2;
            case "trending":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Orders the same strings differently, with top highest at 3 and latest lowest at 1, so
     * "trending" yields 2 here but 3 from getRankType.
     */
    public int getPriority() {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case "norank":
                return 0;
            case "latest":
                return 1;
            case "trending":
                return 2;
            case "top":
                return 3;
            default:
                return 0;
        }
    }
}
