/*
 * Turns a string into the lowercase hex MD5 of its bytes in the platform default charset, used as
 * a cache key; it returns an empty string if MD5 is unavailable.
 */
package com.baidu.alredor.theme.bitmap;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {
    public static String md5(String rawData) {
        String reval = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] srcBytes = rawData.getBytes();
            byte[] resultBytes = md5.digest(srcBytes);
            StringBuffer buf = new StringBuffer();
            for (byte resultByte : resultBytes) {
                // Masking turns the signed byte into 0 to 255, e.g. -1 becomes 255 and prints as
                // ff.
                int n = resultByte & 0xff;
                if (n < 16) {
                    //如果数值小于16，那么转换成相应数值的十六进制数
                    buf.append(0);
                }
                buf.append(Integer.toHexString(n));
            }
            reval = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return reval;
    }
}
