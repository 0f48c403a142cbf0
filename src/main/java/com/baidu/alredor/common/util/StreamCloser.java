package com.baidu.alredor.common.util;

import java.io.Closeable;

/**
 * Closes streams after reading or writing assets and shared files.
 */
public final class StreamCloser {

    private StreamCloser() {
    }

    public static void close(Closeable closeable) {
        IoUtils.close(closeable);
    }

    public static void closeQuietly(Closeable closeable) {
        IoUtils.closeQuietly(closeable);
    }
}
