/*
 * Turns a string key into a hex SHA-256 hash of the key plus a fixed series of extra inputs, and
 * keeps up to 1000 recent results in a shared LRU map. Lookups and inserts lock the map, but
 * hashing runs outside the lock, so two threads may compute the same key at once and store equal
 * values.
 */
package com.baidu.simeji.common.glide;

import android.support.v4.util.LruCache;

import com.bumptech.glide.util.Util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class CacheKeyHasher {

    private static final LruCache<String, String> keyCache = new LruCache<>(1000);

    public static String hashKey(String key) {
        String hashKey;
        synchronized (keyCache) {
            hashKey = keyCache.get(key);
        }
        if (hashKey == null) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                // Fed in after the key, followed by the fixed strings below; the order of updates
                // is part of the result, so reordering or changing any input changes every hash.
                byte[] signature = ByteBuffer.allocate(8).putInt(Integer.MIN_VALUE).putInt(Integer.MIN_VALUE).array();
                messageDigest.update(key.getBytes("UTF-8"));
                messageDigest.update(signature);
                messageDigest.update("".getBytes("UTF-8"));
                messageDigest.update("ImageVideoBitmapDecoder.com.bumptech.glide.load.resource.bitmap".getBytes("UTF-8"));
                messageDigest.update("".getBytes("UTF-8"));
                messageDigest.update("BitmapEncoder.com.bumptech.glide.load.resource.bitmap".getBytes("UTF-8"));
                messageDigest.update("".getBytes("UTF-8"));
                byte[] digest = messageDigest.digest();
                hashKey = Util.sha256BytesToHex(digest);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            synchronized (keyCache) {
                keyCache.put(key, hashKey);
            }
        }
        return hashKey;
    }
}
