/*
 * A ranking entry that Gson maps to and from JSON through the serialized names. Transient fields
 * such as the own-add flag, ranking and shared text view stay out of that JSON, and equality by
 * guid or id lets the stores find an entry in their lists.
 */
package com.baidu.simeji.ranking.model;

import android.text.TextUtils;
import android.widget.TextView;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

import java.lang.ref.WeakReference;

/**
 * 排行榜数据项模型（支持趋势/最新视图的排行类型与排名数字）。
 */
@NoProguard
public class DicRankingData {

    /** 榜单类型：top（榜单热搜）、trending（趋势新词）、latest（最新新词）、norank（无排名） */
    public static final String TOP = "top";
    public static final String TREND = "trending";
    public static final String LATEST = "latest";
    public static final String NO_RANK = "norank";

    @SerializedName("isMark")
    public boolean mIsMarked;
    @SerializedName("markNum")
    public int mMarkNum;
    @SerializedName("id")
    public String mId;

    @SerializedName("isLocal")
    public boolean mIsLocal;

    public transient boolean mIsOwnAdd;

    @SerializedName("candidate")
    public String mCandidate;

    @SerializedName("stroke")
    public String mStroke;

    @SerializedName("guid")
    public String mGuid;

    /** 排行类型（top/trending/latest） */
    public String rankType = "";
    /** 排名数字 */
    public int rankNum = 0;

    /**
     * Defaults to the largest int, so entries that were never given a ranking sort after all
     * ranked ones in an ascending sort.
     */
    public transient int mRanking = Integer.MAX_VALUE;

    public transient WeakReference<TextView> sharedTv;

    /** 创建时间戳 */
    public long createTime;

    @Override
    public boolean equals(Object o) {
        // A match on either guid or id is enough, and two null guids also count as a match.
        if (o instanceof DicRankingData) {
            return TextUtils.equals(mGuid, ((DicRankingData) o).mGuid)
                    || TextUtils.equals(mId, ((DicRankingData) o).mId);
        }
        return false;
    }
}
