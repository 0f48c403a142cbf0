/*
 * Answers whether the device font can draw an emoji string and caches each answer in a map guarded
 * by a read-write lock. Lookups take the read lock; on a miss the answer is computed outside any
 * lock and stored under the write lock, so two threads may compute the same entry.
 */
package com.baidu.alredor.inputview.convenient.emoji.glyph;

import android.graphics.Paint;
import android.os.Build;
import android.support.v4.graphics.PaintCompat;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class EmojiGlyphCache {

    public static Paint paint = new Paint();

    private static final HashMap<String, Boolean> supportCache = new HashMap<>();

    private static ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();

    public static boolean isGlyphSupported(String emoji) {
        Boolean support = getCachedSupport(emoji);
        if (support != null) {
            return support;
        }

        // Below API 16 every string counts as drawable without asking the paint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            support = true;
        } else {
            support = PaintCompat.hasGlyph(paint, emoji);
        }
        try {
            cacheLock.writeLock().lock();
            supportCache.put(emoji, support);
        } finally {
            cacheLock.writeLock().unlock();
        }

        return support;
    }

    private static Boolean getCachedSupport(String emojiString) {
        try {
            cacheLock.readLock().lock();
            // containsKey and get run under one read lock so both see the same map state; a miss
            // returns null to signal that no answer is cached.
            if (supportCache.containsKey(emojiString)) {
                return supportCache.get(emojiString);
            }
        } finally {
            cacheLock.readLock().unlock();
        }

        return null;
    }
}
