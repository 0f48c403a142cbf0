package com.baidu.alredor.common.util;

/**
 * Reads attribute values of skin xml files.
 */
public final class XmlValueUtils {

    private XmlValueUtils() {
    }

    public static boolean parseBoolean(String value) {
        return "true".equalsIgnoreCase(value == null ? null : value.trim());
    }

    /**
     * The default when the value is missing or not a number.
     */
    public static int parseInt(String value, int defValue) {
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
