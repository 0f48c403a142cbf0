/*
 * Trims a GIF cache directory by size: after the base empty-directory handling, it deletes
 * children until the directory's measured size is within sizeLimit.
 */
package com.baidu.simeji.inputview.convenient.gif.data;

import com.baidu.simeji.common.diskcache.CacheFileEntry;
import com.baidu.alredor.common.util.FileUtils;

import java.io.File;

public final class GifFileCacheTrimmer extends CacheFileEntry {

    public GifFileCacheTrimmer(String path) {
        super(path);
    }

    @Override
    public final void deleteFile(final File zipFile) {

    }

    @Override
    public final void deleteIfEmpty(final File dirFile) {
        super.deleteIfEmpty(dirFile);
        File[] files = dirFile.listFiles();
        if (files != null) {
            long cacheFileSize = FileUtils.getFileSize(dirFile.getAbsolutePath());
            // Deletes in whatever order listFiles returns, subtracting each child's size; for
            // example, a total of 120 with limit 100 and children of 30 then 50 deletes only the
            // first and leaves 90.
            for (int i = 0; i < files.length; i++) {
                if (cacheFileSize > sizeLimit) {
                    File subFile = files[i];
                    String path = subFile.getName();
                    long fileSize = FileUtils.getFileSize(subFile.getAbsolutePath());
                    FileUtils.delete(subFile);

                    cacheFileSize -= fileSize;
                } else {
                    break;
                }
            }
        }
    }
}
