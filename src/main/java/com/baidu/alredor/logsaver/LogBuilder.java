/*
 * Abstract chained logging contract: the append methods return a builder for chaining, and flush
 * takes a flag that subclasses interpret.
 */
package com.baidu.alredor.logsaver;

import android.support.annotation.NonNull;

public abstract class LogBuilder {

    public abstract LogBuilder logText(@NonNull String log);

    public abstract LogBuilder logObject(@NonNull Object log);

    public abstract LogBuilder logBlank();

    public abstract LogBuilder flush(boolean openObs);
}
