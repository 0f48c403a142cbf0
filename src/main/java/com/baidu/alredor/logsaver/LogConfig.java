/*
 * Holds the directory, tag, type and priority copied from a LogConfigBuilder at construction; the
 * fields stay public and writable afterwards.
 */
package com.baidu.alredor.logsaver;

public final class LogConfig {
    public String directory = "";

    public String tag;
    public Character type;
    public Character priority;

    public LogConfig(LogConfigBuilder builder) {
        directory = builder.directory;
        priority = builder.priority;
        type = builder.type;
        tag = builder.tag;
    }
}
