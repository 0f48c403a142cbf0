/*
 * A cache path with a size limit, 30 MB by default. The first call to trim deletes the path's
 * contents if its total size is at or above that limit. While recursing, subpaths registered with
 * PreloadTask are left to their own entries, so each applies its own limit. Directories that end
 * up empty are removed. Entries are ordered by path string.
 */
package com.baidu.simeji.common.diskcache;

import android.support.annotation.NonNull;

import com.baidu.simeji.common.diskcache.PreloadTask;
import com.baidu.alredor.common.util.FileUtils;

import java.io.File;

public abstract class CacheFileEntry implements Comparable {

    public String path;

    public CacheFileEntry(String path) {
        this.path = path;
        if (path == null) {
            throw new NullPointerException("Path cannot be null.");
        }
        this.sizeLimit = 30 * 1024 * 1024L;
    }

    public final void trim() {
        if (!trimmed) {
            // The flag is set before the size check, so an entry is checked at most once, even
            // when it is under the limit.
            trimmed = true;
            if (FileUtils.getFileSize(path) >= sizeLimit) {
                trimFile(new File(path));
            }
        }
    }

    private void trimFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    CacheFileEntry entry = PreloadTask.getInstance().findEntry(f.getAbsolutePath());
                    if (entry == null) {
                        trimFile(f);
                    } else {
                        // A registered child is trimmed through its own entry, against its own
                        // limit and trimmed flag.
                        entry.trim();
                    }
                }
            }
            // The directory is removed only if it is empty afterwards, so directories that still
            // hold files kept by other entries remain.
            deleteIfEmpty(file);
        } else {
            if (file.isFile()) {
                deleteFile(file);
            }
        }
    }

    protected void deleteFile(File file) {
        FileUtils.delete(file);
    }

    protected void deleteIfEmpty(File file) {
        if (FileUtils.isDirectoryEmpty(file)) {
            FileUtils.delete(file);
        }
    }

    @Override
    public int compareTo(@NonNull Object o) {
        CacheFileEntry another = (CacheFileEntry) o;
        return this.path.compareTo(another.path);
    }

    public long sizeLimit;
    public boolean trimmed;
}
