/*
 * String helper that takes a file name's extension for multipart uploads.
 */
package com.baidu.alredor.network.request;

final class StringUtils {

    private static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static String substringAfterLast(String str, String separator) {
        if (isEmpty(str)) {
            return str;
        } else {
            if (isEmpty(separator)) {
                return "";
            }
            int pos = str.lastIndexOf(separator);
            // Empty when the separator is absent or ends the string: "a.b.png" gives "png", while
            // "archive." and "README" give "".
            return pos != -1 && pos != str.length() - separator.length() ? str.substring(pos + separator.length()) : "";
        }
    }
}
