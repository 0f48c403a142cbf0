/*
 * Log severities, each carrying a distinct power-of-two code from 1 to 32.
 */
package com.baidu.alredor.logsaver;

public enum LogLevel {
    Verbose(1), Debug(2), Info(4), Warn(8), Error(16), Json(32);

    final int code;

    LogLevel(int code) {
        this.code = code;
    }
}
