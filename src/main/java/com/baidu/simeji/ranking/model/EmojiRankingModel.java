package com.baidu.simeji.ranking.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.ranking.model.api.RankingUrls;
import com.baidu.simeji.util.fetch.FetchCallback;
import com.baidu.simeji.util.fetch.JsonFetchTask;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Model class for Local Emoji ranking lists.
 */
public final class EmojiRankingModel extends RankingModelBase {
    /** Singleton instance holder */
    private static EmojiRankingModel sInstance = null;

    /** Local words held in memory. */
    private LinkedList<DicRankingData> mLocalWords;

    /**
     * Stores the liked IDs.
     */
    private Set<String> mLikedIds;

    /**
     * The context is always the application instance, so the singleton holds no Activity.
     */
    private EmojiRankingModel() {
        super();
        mLocalWords = new LinkedList<>();
        mLikedIds = new HashSet<>();
        setContext(App.getInstance());
        // Vote responses and failures are ignored.
        mListener = new FetchCallback() {

            @Override
            public final void onSuccess(String response) {
            }

            @Override
            public final void onFailure(String error) {
            }
        };
    }

    public static EmojiRankingModel getInstance() {
        if (sInstance == null) {
            sInstance = new EmojiRankingModel();
        }
        return sInstance;
    }

    @Override
    public final boolean resetOnVersionChange() {
        boolean rc = false;
        int appVersion = 0;
        try {
            appVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = 0;
        }

        SharedPreferences verPref = mContext.getSharedPreferences("dic_ranking_shard_file",
                Context.MODE_MULTI_PROCESS);

        // The stored value is compared against appVersion as set above. It is written before the
        // data is cleared.
        if (verPref.getInt("key_emoji_version", 0) != appVersion) {
            verPref.edit().putInt("key_emoji_version", appVersion).apply();
            rc = true;
        }

        if (rc) {
            mLikedIds.clear();
            saveLikedIds();

            mLocalWords.clear();
            // Saving an empty list stores "", which loadLocalWords reads back as null.
            RankingStorage.saveLocalWords(mContext, mLocalWords, "ranking_emoji_local_word_newver_pref");
        }

        return rc;
    }

    /**
     * Persist the symbol object to ranking model. More specifically, a symbol object could be yet another local word
     * that created by user with voting, or a const existing on server. They're treated differently.
     * 
     * @param data the symbol object to be saved.
     */
    @Override
    public final void saveData(Object data) {
        if (data == null || !(data instanceof DicRankingData)) {
            return;
        }

        // load the IDs of liked items, at least they may have been changed by other process.
        loadLikedIds();

        if (((DicRankingData) data).mIsMarked) {
            // Liked state is keyed by mGuid as text; a null guid is stored as "null".
            mLikedIds.add(String.valueOf(((DicRankingData) data).mGuid));
            LikedRankingStore.getInstance().addOrUpdate(mContext, ((DicRankingData) data));
        } else {
            mLikedIds.remove(String.valueOf(((DicRankingData) data).mGuid));
            LikedRankingStore.getInstance().removeItem(mContext, ((DicRankingData) data));
        }

        saveLikedIds();

        String localId = ((DicRankingData) data).mId;
        // Items whose mId is "-1" update only local state and send no vote request.
        if (!localId.equals("-1")) {

            String id = ((DicRankingData) data).mId;
            boolean isVotingUp = ((DicRankingData) data).mIsMarked;

            FetchCallback listener = mListener;
            // The vote is 1 when marked and -1 when unmarked.
            final String url = RankingUrls.VOTE_URL + "?id=" + id + "&vote=" + (isVotingUp ? "1" : "-1")
                    + "&app_version=449&system_version=" + Build.VERSION.SDK_INT + "&device=android";
            WorkerThreadPool.getInstance().execute(new JsonFetchTask(url, listener));
        }
    }

    @Override
    public final LinkedList<DicRankingData> loadData() {
        LinkedList<DicRankingData> list = RankingStorage.loadLocalWords(mContext,
                "ranking_emoji_local_word_newver_pref");
        return list == null ? new LinkedList<DicRankingData>() : list;
    }

    /**
     * Save the local word list into persistent store.
     */
    @Override
    public final void persistList(Object list) {
        LinkedList<DicRankingData> localWords = ((LinkedList<DicRankingData>) list);

        if (localWords != null && localWords.size() > 0) {
            // Sorts ascending by mRanking. Since mRanking is transient, reloaded items all share
            // MAX_VALUE and keep their relative order.
            Collections.sort(localWords, new Comparator<Object>() {
                @Override
                public final int compare(Object object1, Object object2) {
                    DicRankingData one = (DicRankingData) object1;
                    DicRankingData two = (DicRankingData) object2;
                    if (one.mRanking < two.mRanking) {
                        return -1;
                    } else if (one.mRanking > two.mRanking) {
                        return 1;
                    }
                    return 0;
                }
            });
        }

        // A null or empty list clears the stored words.
        RankingStorage.saveLocalWords(mContext, localWords, "ranking_emoji_local_word_newver_pref");
    }

    /**
     * Fetch the liked IDs from persistent storage.
     */
    private void loadLikedIds() {
        // Empty set if there's none
        mLikedIds.clear();

        // Update the liked ids only when they're not null
        Set<String> ids = RankingStorage.loadLikedIds(mContext);
        // When nothing is stored, the set stays empty after the clear above.
        if (null != ids) {
            mLikedIds = ids;
        }
    }

    /**
     * Persist the liked IDs.
     */
    private void saveLikedIds() {
        RankingStorage.saveLikedIds(mContext, mLikedIds);
    }

    /**
     * The new word goes first. There is no duplicate check, so adding twice stores two copies.
     */
    public final void addLocalWord(DicRankingData local) {
        LinkedList<DicRankingData> newList;

        // put the new word first
        newList = new LinkedList<>();
        newList.addFirst(local);

        // fill with older ones
        LinkedList<DicRankingData> localWords = RankingStorage.loadLocalWords(mContext,
                "ranking_emoji_local_word_newver_pref");
        if (localWords != null) {
            newList.addAll(localWords);
        }

        // persisting into storage once it's done
        RankingStorage.saveLocalWords(mContext, newList, "ranking_emoji_local_word_newver_pref");
    }

    public final void removeLocalWord(DicRankingData local) {
        LinkedList<DicRankingData> localWords = RankingStorage.loadLocalWords(mContext,
                "ranking_emoji_local_word_newver_pref");
        if (localWords == null) {
            return;
        }
        // Removes the first entry equal by guid or id.
        localWords.remove(local);
        RankingStorage.saveLocalWords(mContext, localWords, "ranking_emoji_local_word_newver_pref");
    }

    /**
     * Copies mMarkNum onto the first stored word matching by id or guid. Entries with an empty mId
     * are skipped.
     */
    public final void updateMarkNum(final DicRankingData ranking) {
        if (null == ranking) {
            return;
        }

        LinkedList<DicRankingData> newList = new LinkedList<>();

        LinkedList<DicRankingData> localWords = RankingStorage.loadLocalWords(mContext,
                "ranking_emoji_local_word_newver_pref");
        if (localWords != null) {
            newList.addAll(localWords);
            for (int i = 0; i < newList.size(); i++) {
                // newList shares these objects, so changing cur also changes what newList saves.
                DicRankingData cur = localWords.get(i);
                if (!TextUtils.isEmpty(cur.mId)) {
                    if (TextUtils.equals(cur.mId, ranking.mId)
                            || TextUtils.equals(cur.mGuid, ranking.mGuid)) {
                        cur.mMarkNum = ranking.mMarkNum;
                        break;
                    }
                }
            }
        }
        // When nothing is stored, nothing is written.
        if (newList.size() != 0) {
            RankingStorage.saveLocalWords(mContext, newList, "ranking_emoji_local_word_newver_pref");
        }
    }

    /**
     * Alter the symbol list to apply the marked state. For those symbols with ID matched ones in persistent
     * storage, mark them as liked; unliked otherwise.
     * 
     * @param list the symbol list to be altered
     */
    public final void applyMarkedState(List<Object> list) {
        // An item counts as liked if either its mId or its mGuid is in the set. Every element must
        // be a DicRankingData.
        loadLikedIds();
        for (int i = 0, size = list.size(); i < size; i++) {
            DicRankingData listData = (DicRankingData) list.get(i);
            listData.mIsMarked = mLikedIds.contains(listData.mId) || mLikedIds.contains(listData.mGuid);
        }
    }
}
