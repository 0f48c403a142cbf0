package com.zalbetia.start;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The host has no native libraries: Fresco's native memory chunks (libimagepipeline on a device) are
 * kept in Java arrays here. An address is a block number in the high 32 bits and an offset in the low.
 */
@Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {

    private static final Map<Long, byte[]> blocks = new ConcurrentHashMap<>();
    private static final AtomicLong next = new AtomicLong(1);

    @Implementation
    protected static long nativeAllocate(int size) {
        long address = next.getAndIncrement() << 32;
        blocks.put(address, new byte[size]);
        return address;
    }

    @Implementation
    protected static void nativeFree(long address) {
        blocks.remove(address);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(block(address), (int) address, array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(array, offset, block(address), (int) address, count);
    }

    @Implementation
    protected static void nativeMemcpy(long destination, long source, int count) {
        System.arraycopy(block(source), (int) source, block(destination), (int) destination, count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        return block(address)[(int) address];
    }

    private static byte[] block(long address) {
        return blocks.get(address & 0xffffffff00000000L);
    }
}
