/*
 * Helpers for formatting an int as exactly two hex digits and for reading a whole InputStream into
 * a byte array.
 */
package com.baidu.alredor.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流操作工具类
 */
public final class StreamUtils {
    public static String toHexString(int value) {
        // The result is always two uppercase digits: 5 gives 05, 0x1AB gives AB, and -1 gives FF,
        // since only the last two digits are kept.
        String hex = Integer.toHexString(value).toUpperCase();
        if (hex.length() < 2) {
            while (hex.length() < 2) {
                hex = "0" + hex;
            }
        } else if (hex.length() > 2) {
            hex = hex.substring(hex.length() - 2);
        }

        return hex;
    }

    /**
     * 读取stream中的所有字节码，返回后InputStream对象将被close()
     *
     * @param inputStream 需要读取的字节流
     * @return 字节流中的字节数组
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        int len;
        // Reads in 1024-byte chunks until read returns -1. A failed close is only printed, and the
        // bytes are still returned.
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputStream.toByteArray();
    }

}
