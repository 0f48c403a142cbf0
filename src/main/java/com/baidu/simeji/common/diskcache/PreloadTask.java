package com.baidu.simeji.common.diskcache;

import java.util.ArrayList;
import java.util.List;

/**
 * The cache folders to trim once after start. Entries are added until the trimming starts; an
 * entry whose path lies inside another one is trimmed under its own limit.
 */
public final class PreloadTask {

    public static PreloadTask instance;

    public final List<CacheFileEntry> entries = new ArrayList<>();
    public boolean finished;

    private PreloadTask() {
    }

    public static synchronized PreloadTask getInstance() {
        if (instance == null) {
            instance = new PreloadTask();
        }
        return instance;
    }

    public synchronized void addEntry(CacheFileEntry entry) {
        if (!finished && entry != null) {
            entries.add(entry);
        }
    }

    public synchronized CacheFileEntry findEntry(String path) {
        for (CacheFileEntry entry : entries) {
            if (entry.path.equals(path)) {
                return entry;
            }
        }
        return null;
    }
}
