package com.baidu.alredor.common.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes streams and other resources in finally blocks, where a failure to close is not
 * reported further.
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeStream(Closeable closeable) {
        close(closeable);
    }
}
