package com.baidu.simeji.ranking.model;

public final class LikedRankingStore extends RankingListStore {

    /** Singleton instance holder. */
    private static LikedRankingStore sInstance = null;

    private LikedRankingStore() {
        // The liked list lives under this key in "alredor_symbol_list".
        super("emoji_liked");
    }

    public static LikedRankingStore getInstance() {
        if (sInstance == null) {
            sInstance = new LikedRankingStore();
        }

        return sInstance;
    }
}
