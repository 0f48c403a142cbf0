/*
 * Caches strings in a size-bounded in-memory LRU map and in an on-disk LRU cache; on disk the key
 * is the MD5 hex of the string key. The constructor builds the memory cache, and it opens the disk
 * cache under lock only when initDiskCacheOnCreate is set, then clears initializing and wakes any
 * waiters. getString reads memory first and then disk, and disk reads block on lock until
 * initialization ends. Disk text is either Base64 or "<expiry millis> <Base64>"; expired or
 * malformed entries yield null, and decoded values are copied into memory.
 */
package com.baidu.alredor.common.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.util.Base64;

import com.baidu.alredor.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringCache2
{
    public DiskLruCache diskCache;
    CacheConfig config;
    public LruCache2<String, String> memoryCache;
    /**
     * Guards diskCache and initializing; readers wait on it and the constructor notifies it.
     */
    public final Object lock = new Object();
    /**
     * Starts true so that early disk reads wait; the constructor sets it false on both branches.
     */
    private boolean initializing = true;

    public static final class CacheConfig
    {
        /**
         * Defaults are 1 MB for memory and 5 MB for disk, counted in bytes unless entrySizeAsCount
         * is set.
         */
        public int maxMemorySize = 1048576;
        public int maxDiskSize = 5242880;
        public File directory;
        boolean entrySizeAsCount = false;
        public boolean memoryCacheEnabled = true;
        public boolean diskCacheEnabled = true;
        public boolean asyncInit = false;
        public boolean initDiskCacheOnCreate = false;

        public CacheConfig(File directory)
        {
            this.directory = directory;
        }

        public final void computeMemoryCacheSize(Context context)
        {
            // 5% of the app's memory class, capped at 2 MB
            this.maxMemorySize = Math.round(getMemoryClass(context) * 0.05F * 1024F * 1024F);

            if (this.maxMemorySize > 0x200000)
                this.maxMemorySize = 0x200000;

            if(DebugLog.DEBUG)
                DebugLog.d((new StringBuilder("memCacheSize=")).append(this.maxMemorySize).toString());
        }

        private static int getMemoryClass(Context context)
        {
            return ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        }
    }

    public StringCache2(CacheConfig cacheConfig)
    {
        this.config = cacheConfig;
        if(config.memoryCacheEnabled)
        {
            if(DebugLog.DEBUG)
                DebugLog.d((new StringBuilder("Memory cache created (size = ")).append(config.maxMemorySize).append(")").toString());
            memoryCache = new LruCache2<String, String>(config.maxMemorySize) {

                @Override
                protected final int sizeOf(Object value)
                {
                    // With entrySizeAsCount every entry counts as 1, so the limit becomes an entry
                    // count; otherwise the size is the string's byte length in the default
                    // charset, and null counts as 0.
                    String s = (String)value;
                    return StringCache2.this.config.entrySizeAsCount ? 1 : (s != null ? s.getBytes().length : 0);
                }

            };
        }
        if(cacheConfig.initDiskCacheOnCreate)
        {
            synchronized (lock) {
                long startTime = System.currentTimeMillis();
                // Opening is skipped when a disk cache with a journal writer already exists.
                if(diskCache == null || diskCache.journalWriter == null)
                {
                    File directory = config.directory;
                    if(config.diskCacheEnabled && directory != null)
                    {
                        if(!directory.exists())
                            directory.mkdirs();
                        long usableSpace;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                        {
                            usableSpace = directory.getUsableSpace();
                        } else
                        {
                            StatFs statFs = new StatFs(directory.getPath());
                            usableSpace = (long)statFs.getBlockSize() * (long)statFs.getAvailableBlocks();
                        }
                        // Opens only if the directory has more usable space than maxDiskSize;
                        // otherwise diskCache is not set and disk reads return null.
                        if(usableSpace > (long)config.maxDiskSize)
                            try
                            {
                                diskCache = DiskLruCache.open(directory, config.maxDiskSize);
                                DebugLog.d("Disk cache initialized");
                            }
                            catch(Exception exception)
                            {
                                // A failed open clears config.directory and leaves diskCache
                                // unset.
                                config.directory = null;
                                if(DebugLog.DEBUG)
                                    DebugLog.e((new StringBuilder("initDiskCache - ")).append(exception.toString()).toString());
                            }
                    }
                }
                long endTime = System.currentTimeMillis();
                if(DebugLog.DEBUG)
                    DebugLog.d((new StringBuilder("initDiskCache -    time = ")).append(endTime - startTime).append("  ms").toString());
                // Cleared and notified while holding the lock, so waiting readers resume and then
                // see the final diskCache.
                initializing = false;
                lock.notifyAll();
            }
        }
        else
            initializing = false;
    }

    private String getStringFromDiskCache(String key)
    {
        // The key is hashed before the lock is taken, so the MD5 work does not hold the lock.
        String hashedKey = md5(key);
        synchronized (lock) {
            // wait until the disk cache has been set up
            do
            {
                // Loops because wait can return early; an exception from wait is logged and
                // waiting goes on.
                if(!initializing)
                    break;
                try
                {
                    lock.wait();
                }
                catch(Exception exception)
                {
                    DebugLog.e(exception.toString());
                }
            } while(true);
            if(diskCache == null)
                return null;
            InputStream inputStream = null;
            try
            {
                DiskLruCache.Snapshot snapshot = diskCache.get(hashedKey);
                if(snapshot == null)
                    return null;
                // The first value stream of the snapshot holds the stored text; streamToString
                // also closes it.
                inputStream = snapshot.inputStreams[0];
                return streamToString(inputStream);
            }
            catch(Exception exception)
            {
                DebugLog.e((new StringBuilder("getStringFromDiskCache - ")).append(exception.toString()).toString());
                return null;
            }
            finally
            {
                if(inputStream != null)
                    try
                    {
                        inputStream.close();
                    }
                    catch(Exception exception)
                    {
                        DebugLog.e(exception.toString());
                    }
            }
        }
    }

    public final String getString(String key)
    {
        String value;
        if(memoryCache == null || (value = memoryCache.get(key)) == null)
            value = null;
        if(value == null) {
            value = getStringFromDiskCache(key);
            if(value != null) {
                // disk entries may carry an expiry time: "<expiry millis> <base64 value>"
                if(value.indexOf(" ") > 0) {
                    String[] parts = value.split(" ");
                    if(parts.length != 2 || isExpired(parts[0]))
                        return null;
                    value = parts[1];
                }
                try {
                    // Flag 0 is Base64.DEFAULT, and the decoded bytes become text in the default
                    // charset; if decoding throws, the undecoded disk text is returned and is not
                    // put in memory.
                    value = new String(Base64.decode(value, 0));
                    if(memoryCache != null)
                        memoryCache.put(key, value);
                } catch (Exception exception) {
                    DebugLog.e(exception);
                }
            }
        }
        return value;
    }

    private static String streamToString(InputStream inputStream)
    {
        if(inputStream == null)
            return null;
        String result = null;
        ByteArrayOutputStream outputStream = null;
        try
        {
            outputStream = new ByteArrayOutputStream();

            int read;
            byte buffer[] = new byte[8192];
            // Reads 8 KB chunks until read returns zero or -1; any read error is logged and yields
            // null.
            while ( (read = inputStream.read(buffer)) > 0)
                outputStream.write(buffer, 0, read);
            result = outputStream.toString();
        }
        catch(Exception exception)
        {
            DebugLog.e("inputStream2String - ".concat(String.valueOf(exception)));
        }
        finally
        {
            try
            {
                if(inputStream != null)
                    inputStream.close();
                if(outputStream != null)
                    outputStream.close();
            }
            catch(Exception exception)
            {
                DebugLog.e("inputStream2String - ".concat(String.valueOf(exception)));
            }
        }
        return result;
    }

    public static File getDiskCacheDir(Context context)
    {
        File cacheDir = context.getCacheDir();
        // Returns the "StringCache" subdirectory of the app cache dir, or null when there is none.
        if(cacheDir != null)
            return new File(cacheDir, "StringCache");
        return null;
    }

    public static String md5(String text)
    {
        String result;
        try
        {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.update(text.getBytes());
            byte digest[] = messagedigest.digest();
            StringBuilder stringbuilder = new StringBuilder();
            for(int i = 0; i < digest.length; i++)
            {
                // Each byte becomes two lowercase hex digits, so 0x0a is padded to "0a" and the
                // result is 32 characters long.
                String s = Integer.toHexString(digest[i] & 0xff);
                if(s.length() == 1)
                    stringbuilder.append('0');
                stringbuilder.append(s);
            }

            result = stringbuilder.toString();
        }
        catch(NoSuchAlgorithmException nosuchalgorithmexception)
        {
            // When MD5 is unavailable, the key falls back to the decimal hashCode of the text.
            result = String.valueOf(text.hashCode());
        }
        return result;
    }

    private static boolean isExpired(String expiry)
    {
        long remaining;
        try
        {
            long expiryTime = Long.valueOf(expiry).longValue();
            long now = System.currentTimeMillis();
            remaining = expiryTime - now;
        }
        catch(NumberFormatException numberformatexception)
        {
            if(DebugLog.DEBUG)
                DebugLog.e("StringCache", numberformatexception.getMessage());
            // An expiry that cannot be parsed counts as expired; an expiry equal to now is not
            // expired, since only a negative remaining time counts.
            return true;
        }
        return remaining < 0L;
    }
}
