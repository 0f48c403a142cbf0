/*
 * Registers the GIF category cache as a data item under its TAG and lets callers observe it. It
 * also offers static helpers for the GIF storage directories and for handing new entries to the
 * GIF tab provider.
 */
package com.baidu.simeji.inputview.convenient.gif.data;

import com.baidu.simeji.App;
import com.baidu.simeji.common.data.core.DataObserver;
import com.baidu.simeji.common.data.impl.DataItem;
import com.baidu.simeji.common.data.impl.DataItemManager;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.inputview.convenient.gif.GifTabProvider;

/**
 * GIF相关数据管理器
 * 目前装载data是有缓冲的
 */
public class GifDataManager extends DataItemManager {

    public GifDataManager() {
        addDataItem(GifCategoryCache.TAG, new GifCategoryCache());
    }

    @Override
    public final void addObserver(String path, DataObserver observer) {
        DataItem item = getDataItem(path);
        // A null item makes this true, so refresh below is never called on null; only an existing
        // item that reports no update needed is refreshed, after the observer is added.
        boolean autoRefresh = item == null || item.isDataNeedUpdate();

        super.addObserver(path, observer);
        if (!autoRefresh) {
            item.refresh();
        }
    }

    /**
     * 获取gif文件存放的目录
     */
    public static String getGifDir() {
        return ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "gif").getAbsolutePath();
    }

    /**
     * 获取gif临时存放的目录
     */
    public static String getGifSendDir() {
        return ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "gif_send").getAbsolutePath();
    }
    /**
     * 增加一个网络gif表情
     */
    public static void addGifEntry(String previewPath, String sendPath, String mp4Path) {
        // Built with the three-argument constructor, so the entry's type is GIF_NETWORK.
        GifLocalEntry entry = new GifLocalEntry(previewPath, sendPath, mp4Path);
        addEntry(entry);
    }

    /** 增加自定义表情 */
    public static void addEntry(GifLocalEntry entry) {
        GifTabProvider.getInstance().addItem(entry);
    }
}
