/*
 * Builds the GifBean list from files in manager.sharePath after a refresh step returns true;
 * otherwise it returns an empty list, never null.
 */
package com.baidu.alredor.inputview.convenient.gif.data;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.inputview.convenient.gif.data.GifBean;
import com.baidu.simeji.inputview.convenient.gif.data.GifFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LocalGifLoader implements Continuation<Boolean, List<GifBean>> {
    final HahamojiShareContentManager manager;

    public LocalGifLoader(HahamojiShareContentManager manager) {
        this.manager = manager;
    }

    @Override
    public final List<GifBean> then(Task<Boolean> task) throws Exception {
        List<GifBean> gifs = new ArrayList<GifBean>();
        // All three must hold: the previous result is true, the path is non-empty, and the path
        // exists.
        if (task.getResult() && !TextUtils.isEmpty(manager.sharePath) && FileUtils.checkPathExist(manager.sharePath)) {
            File[] gifFiles;
            // With hasGifx, only files matched by GifFileFilter("gifx") are listed; otherwise
            // every entry in the folder is.
            if (manager.hasGifx) {
                GifFileFilter filterx = new GifFileFilter("gifx");
                gifFiles = new File(manager.sharePath).listFiles(filterx);
            } else {
                gifFiles = new File(manager.sharePath).listFiles();
            }
            // listFiles returns null when the path cannot be listed as a directory.
            if (gifFiles != null && gifFiles.length != 0) {
                Arrays.sort(gifFiles, manager.fileTimeComparator);
                for (File gifFile : gifFiles) {
                    // Each file is checked again; each bean uses the absolute path for all three
                    // URLs and is tagged as from hahamoji.
                    if (FileUtils.checkFileExist(gifFile)) {
                        GifBean gif = new GifBean();
                        gif.fromWhere = "hahamoji";
                        gif.largeUrl = gifFile.getAbsolutePath();
                        gif.mediumUrl = gifFile.getAbsolutePath();
                        gif.tinyUrl = gifFile.getAbsolutePath();
                        gifs.add(gif);
                    }
                }
            }
        }
        return gifs;
    }
}
