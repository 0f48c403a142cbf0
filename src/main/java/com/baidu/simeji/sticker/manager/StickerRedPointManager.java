/*
 * Keeps the list of stickers that carry a red point badge, each with a begin and end time, and
 * persists it as JSON in a multi-process preference. It also picks the one sticker whose time
 * window covers now. Construction loads the saved list on a worker thread. applyRedPoint copies
 * badge data onto sticker items, while updateSticker and addRedPointSticker change entries and
 * then call refresh. refresh chooses the current sticker and saves the list in a background task.
 */
package com.baidu.simeji.sticker.manager;

import android.text.TextUtils;

import com.android.inputmethod.latin.utils.CollectionUtils;
import com.baidu.global.lib.task.PriorityCallable;
import com.baidu.global.lib.task.Task2;
import com.baidu.simeji.App;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.sticker.item.StickerItem2;
import com.baidu.alredor.sticker.redpoint.RedPointInfo;
import com.baidu.alredor.util.DebugLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.sticker.tips.ClickTipManager;

public class StickerRedPointManager {
    private static volatile StickerRedPointManager instance;
    /**
     * The loader replaces this list wholesale, the refresh task reads it, and add and update
     * change it, all without locking.
     */
    public List<RedPointInfo> redPointStickers = new ArrayList<>();
    public boolean loading = false;
    public boolean refreshing = false;
    public RedPointInfo currentRedPointSticker = null;

    public static StickerRedPointManager getInstance() {
        if (instance == null) {
            synchronized (StickerRedPointManager.class) {
                if (instance == null) {
                    instance = new StickerRedPointManager();
                }
            }
        }
        return instance;
    }

    private StickerRedPointManager() {
        // The flag drops as soon as refresh has been called; when refresh submits its background
        // task, selection may still be pending at that point.
        loading = true;
        WorkerThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String value = AlredorMultiProcessPreference.getStringPreference(App.getInstance(),"key_red_point_sticker_list", "");
                if (!TextUtils.isEmpty(value)) {
                    List<RedPointInfo> dataList = new Gson().fromJson(value, new TypeToken<List<RedPointInfo>>() {
                    }.getType());
                    // If the stored value is empty or yields no list, the initial empty list is
                    // kept.
                    if (dataList != null) {
                        redPointStickers = dataList;
                        if (DebugLog.DEBUG) {
                            DebugLog.d("StickerRedPointManager", "loadRedPointFromSp  dataList.size = " + dataList.size());
                        }
                    }
                }

                refresh();
                loading = false;
            }
        },true);
    }

    /**
     * Copies the first entry with the same package name onto the item, marking it and giving it
     * that entry's window; an item with no entry is left unchanged.
     */
    public final void applyRedPoint(StickerItem2 itemSticker) {
        final String packageName = itemSticker.packageName;

        if (!CollectionUtils.isEmpty(redPointStickers)) {
            for (RedPointInfo bean : redPointStickers) {
                if (bean.packageName != null && bean.packageName.equals(packageName)) {
                    itemSticker.markRedPoint();
                    itemSticker.setStartTime(bean.redBeginTime);
                    itemSticker.setEndTime(bean.redEndTime);
                    return;
                }
            }
        }
    }

    public final void updateSticker(StickerItem2 itemSticker) {
        // Only the first entry with the item's package name is considered, and refresh (and with
        // it the save) runs only if that entry's begin or end time actually changed.
        for (int i = 0; i < redPointStickers.size(); i++) {
            RedPointInfo item = redPointStickers.get(i);
            if (item.packageName.equals(itemSticker.packageName)) {
                if (item.redBeginTime != itemSticker.getStartTime() || item.redEndTime != itemSticker.getEndTime()) {
                    item.redBeginTime = itemSticker.getStartTime();
                    item.redEndTime = itemSticker.getEndTime();
                    refresh();
                    if (DebugLog.DEBUG) {
                        DebugLog.d("StickerRedPointManager", "update Sticker RedInfo : " + item);
                    }
                }
                return;

            }
        }
    }


    public final void addRedPointSticker(final StickerItem2 item) {
        final String packageName = item.packageName;
        // A package already in the list is never added again, even with new times; times change
        // through updateSticker.
        for (RedPointInfo bean : redPointStickers) {
            if (bean.packageName.equals(packageName)) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("StickerRedPointManager", "addRedPointSticker exist return");
                }
                return;
            }
        }
        if (redPointStickers != null && !TextUtils.isEmpty(packageName)) {
            RedPointInfo beanAdd = new RedPointInfo(packageName,item.getStartTime(),item.getEndTime());
            redPointStickers.add(beanAdd);
            if (DebugLog.DEBUG) {
                DebugLog.d("StickerRedPointManager", "addRedPointSticker add : " + packageName);
            }
            refresh();
        }
    }

    public final void refresh() {
        if (DebugLog.DEBUG) {
            DebugLog.d("StickerRedPointManager", "refresh begin");
        }

        refreshing = true;
        // With no entries there is no current sticker, and this path clears it synchronously
        // without saving anything.
        if (CollectionUtils.isEmpty(redPointStickers)) {
            if (DebugLog.DEBUG) {
                DebugLog.d("StickerRedPointManager", "refresh end mRedPointStickers is empty");
            }

            currentRedPointSticker = null;
            refreshing = false;
            return;
        }


        // Selection and saving run as a priority-10 task through Task2, so currentRedPointSticker
        // changes after refresh returns.
        Task2.execute(new PriorityCallable<Object>(new Callable<Object>() {
            @Override
            public Object call() {
                RedPointInfo preCurrentRedPointSticker = currentRedPointSticker;

                currentRedPointSticker = null;
                // The first entry in list order whose window strictly contains now wins: with
                // begin 100 and end 200, now 150 selects it, but now 100 or now 200 does not.
                for (RedPointInfo bean : redPointStickers) {
                    long startTime = bean.redBeginTime;
                    long endTime = bean.redEndTime;
                    // red point times are compared in seconds
                    long currentTime = System.currentTimeMillis() / 1000L;
                    if (currentTime > startTime && currentTime < endTime) {
                        currentRedPointSticker = bean;
                        break;
                    }
                }

                // Click tips are reset when a sticker becomes current after none, or when the
                // current package changes, compared ignoring case; losing the current sticker
                // resets nothing.
                if (currentRedPointSticker != null) {
                    if (preCurrentRedPointSticker == null) {
                        ClickTipManager.getInstance().reset();
                    } else if (!currentRedPointSticker.packageName.equalsIgnoreCase(preCurrentRedPointSticker.packageName)) {
                        ClickTipManager.getInstance().reset();
                    }
                }

                if (DebugLog.DEBUG) {
                    DebugLog.d("StickerRedPointManager", "refresh end mCurrentRedPointSticker " + currentRedPointSticker);
                }

                // refreshing is cleared before the list is written, so it can read false while the
                // save is still running.
                refreshing = false;

                Gson gson = new Gson();

                if (null != redPointStickers) {
                    String value = gson.toJson(redPointStickers);
                    AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_red_point_sticker_list", value);
                }

                return null;
            }
        }, 10));
    }
}
