/*
 * Keeps decoded frames in memory under a byte budget and hands evicted bitmaps back out for new
 * decodes. The map is in access order, so get and put move an entry to the end and eviction takes
 * from the front, the least recently used. put adds the bitmap's byte count to size, and
 * trimToSize drops the eldest entries until size fits maxSize, parking up to 20 of them as soft
 * references. getReusable looks in those soft references first, then in the eldest live entry, for
 * a bitmap the decoder can draw into.
 */
package com.baidu.alredor.theme.bitmap;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class BitmapLruCache implements BitmapCache {

    private final LinkedHashMap<String, SkinFrame> map;
    /**
     * Pool of evicted frames for inBitmap reuse; soft references let the garbage collector reclaim
     * them under memory pressure. Iterating it needs a lock on the set itself, as getReusable
     * takes.
     */
    private final Set<SoftReference<SkinFrame>> softRefs;
    private final int maxSize;
    /**
     * Sum of sizeOf over the values in map, in bytes; kept under the same lock as map.
     */
    private int size;

    public BitmapLruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The third argument true orders by access, not insertion, which makes the first iterated
        // entry the eviction choice; 5 only sizes the initial table.
        this.map = new LinkedHashMap<>(5, 0.75f, true);
        this.softRefs = Collections.synchronizedSet(new HashSet<SoftReference<SkinFrame>>());
    }

    @Override
    public SkinFrame get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        synchronized (this) {
            return map.get(key);
        }
    }

    @Override
    public boolean put(String key, SkinFrame value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        //noinspection UnusedAssignment
        SkinFrame previous = null;
        synchronized (this) {
            // Counting the new value first and subtracting any replaced one keeps size right when
            // a key is overwritten, e.g. a 40000-byte entry replaced by a 10000-byte one gives
            // 40000 + 10000 - 40000 = 10000.
            size += sizeOf(value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= sizeOf(previous);
            }
        }
        // Trimming runs outside the lock and takes it again for each eviction.
        trimToSize(maxSize);
        return true;
    }

    private void trimToSize(int maxSize) {
        while (true) {
            String key;
            SkinFrame value;
            synchronized (this) {
                // A negative size, or bytes left over with an empty map, means sizeOf gave
                // different results at put and at eviction.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }

                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                // The first entry in access order is the least recently used frame.
                Map.Entry<String, SkinFrame> toEvict = map.entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }
                key = toEvict.getKey();
                value = toEvict.getValue();
                SkinFrame frame = map.remove(key);
                // The pool holds at most 20 references; past that, evicted frames simply leave the
                // cache.
                if (frame != null && softRefs.size() < 20) {
                    softRefs.add(new SoftReference<>(frame));
                }
                size -= sizeOf(value);
            }
        }
    }

    /**
     * Takes the least recently used entry out of the map and returns it, or null when the map is
     * empty; unlike trimToSize it does not add the entry to the soft-reference pool.
     */
    private SkinFrame removeEldest() {
        String key;
        SkinFrame value;
        synchronized (this) {
            if (size < 0 || (map.isEmpty() && size != 0)) {
                throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
            }

            if (map.isEmpty()) {
                return null;
            }

            Map.Entry<String, SkinFrame> toEvict = map.entrySet().iterator().next();
            if (toEvict == null) {
                return null;
            }
            key = toEvict.getKey();
            value = toEvict.getValue();
            size -= sizeOf(value);
            return map.remove(key);
        }
    }

    @Override
    public final SkinFrame getReusable(BitmapFactory.Options options) {
        //noinspection ConstantConditions,ConstantConditions
        if (softRefs == null || softRefs.isEmpty()) {
            return null;
        }

        SkinFrame reusable = null;
        synchronized (softRefs) {
            Iterator<SoftReference<SkinFrame>> iterator = softRefs.iterator();
            while (iterator.hasNext()) {
                // get() returns null once the referent has been collected.
                final SkinFrame item = iterator.next().get();
                if (item == null) {
                    // The reference has been collected and is empty;删除
                    iterator.remove();
                } else if (item.recyclable) {
                    // A recyclable frame is only kept while its bitmap is mutable
                    if (item != null && item.bitmap.isMutable()) {
                        // Check to see it the item can be used for inBitmap
                        if (canReuse(item, options)) {
                            // A match is removed from the pool so no other caller gets the same
                            // bitmap.
                            reusable = item;
                            iterator.remove();
                            break;
                        }
                    } else {
                        // Recyclable frames with immutable bitmaps cannot serve as inBitmap and
                        // are dropped from the pool; frames not marked recyclable stay in place.
                        iterator.remove();
                    }
                }
            }
        }

        // With no pooled match, the eldest live frame is taken out of the cache; if it does not
        // fit, its bitmap is recycled and the field set to null, so either way that entry leaves
        // the cache.
        if (reusable == null) {
            SkinFrame eldest = removeEldest();
            if (eldest == null) {
                return null;
            }
            if (canReuse(eldest, options)) {
                reusable = eldest;
            } else {
                eldest.bitmap.recycle();
                eldest.bitmap = null;
            }
        }

        return reusable;
    }

    @Override
    public void clear() {
        // size is never at or below -1, so every entry is evicted; the pool that those evictions
        // fill is then cleared.
        trimToSize(-1); // -1 will evict 0-sized elements
        softRefs.clear();
    }

    private static int sizeOf(SkinFrame value) {
        // Bytes held by the bitmap, e.g. a 100x100 ARGB_8888 bitmap has 400 row bytes and counts
        // as 40000.
        return value.bitmap.getRowBytes() * value.bitmap.getHeight();
    }

    @Override
    public synchronized final String toString() {
        return String.format("LruCache[maxSize=%d]", maxSize);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean canReuse(SkinFrame candidate, BitmapFactory.Options targetOptions) {
        // Before KitKat the candidate must match the target size exactly and the decode must not
        // subsample.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return candidate.bitmap.getWidth() == targetOptions.outWidth
                    && candidate.bitmap.getHeight() == targetOptions.outHeight
                    && targetOptions.inSampleSize == 1;
        }
        // From Android 4.4 (KitKat) onward we can re-use if the byte size of
        // the new bitmap is smaller than the reusable bitmap candidate
        // allocation byte count.
        int width = targetOptions.outWidth / targetOptions.inSampleSize;
        int height = targetOptions.outHeight / targetOptions.inSampleSize;
        // Example: outWidth 400, outHeight 300 and inSampleSize 2 give 200 x 150 pixels; with an
        // ARGB_8888 candidate that is 120000 bytes, so the candidate fits if its getByteCount is
        // at least 120000.
        int byteCount = width * height * bytesPerPixel(candidate.bitmap.getConfig());
        return byteCount <= candidate.bitmap.getByteCount();
    }

    /**
     * A helper function to return the byte usage per pixel of a bitmap based on its configuration.
     */
    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565) {
            return 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        // Configs not listed above, including a null config, count as one byte per pixel.
        return 1;
    }
}
