// Stand-in for the Baidu speech SDK (com.baidu.speech), which no package registry serves: the SDK's
// log level switch.
package com.baidu.speech.utils;

public final class LogUtil {

    private static int logLevel;

    private LogUtil() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
