/*
 * Builds a String from bytes in a named charset. Null input returns null, and an unsupported
 * charset is rethrown as an unchecked IllegalStateException naming the charset.
 */
package com.baidu.simeji.common.codec;

import java.io.UnsupportedEncodingException;

/**
 * 解决 UnsupportedEncodingException
 */
public final class ByteStringUtils {

    /**
     * @see String#String(byte[], String)
     */
    public static String bytesToString(byte[] bytes, String charsetName) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(charsetName + ": " + e);
        }
    }
}
