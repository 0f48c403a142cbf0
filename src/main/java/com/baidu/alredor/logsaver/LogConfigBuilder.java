/*
 * Collects logging settings through chained setters, and build hands the builder to the LogConfig
 * constructor, which copies the current values. Tag has no setter and stays null unless the public
 * field is assigned.
 */
package com.baidu.alredor.logsaver;

import android.support.annotation.NonNull;

import java.io.File;

public final class LogConfigBuilder {
    public String directory = "";

    public String tag;
    public Character type;
    public Character priority;

    public LogConfigBuilder() {
    }

    public final LogConfig build() {
        return new LogConfig(this);
    }

    public final LogConfigBuilder setDirectory(@NonNull File directory) {
        this.directory = directory.getAbsolutePath();
        return this;
    }

    /**
     * The int is narrowed to a char, which keeps only its low 16 bits, so 65537 is stored as 1.
     */
    public final LogConfigBuilder setPriority(int priority) {
        this.priority = (char) priority;
        return this;
    }

    public final LogConfigBuilder setType(int type) {
        this.type = (char) type;
        return this;
    }
}
