// Stand-in for Fabric (io.fabric.sdk.android), the crash-reporting kit host, which no package
// registry serves. It keeps the one instance that with() sets up, with its kits, logger and
// executor; nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.concurrency.PriorityThreadPoolExecutor;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Keeps one process-wide instance: the first Fabric passed to with() is stored and later calls
 * return it, and Builder fills in a default logger and single-thread executor. Unlike the real
 * Fabric, whose with() goes on to initialize each kit, this stub only stores the kits and never
 * starts them.
 */
public class Fabric {

    private static volatile Fabric singleton;

    private final Context context;
    private final List<Kit> kits;
    private final Logger logger;
    private final PriorityThreadPoolExecutor threadPoolExecutor;

    Fabric(Context context, List<Kit> kits, Logger logger, PriorityThreadPoolExecutor threadPoolExecutor) {
        this.context = context;
        this.kits = kits;
        this.logger = logger;
        this.threadPoolExecutor = threadPoolExecutor;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    /**
     * The first instance set up wins; later calls return it unchanged.
     */
    public static Fabric with(Fabric fabric) {
        synchronized (Fabric.class) {
            if (singleton == null) {
                singleton = fabric;
            }
            return singleton;
        }
    }

    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            with(new Builder(context).kits(kits).build());
        }
        return singleton;
    }

    public static Logger getLogger() {
        Fabric fabric = singleton;
        return fabric == null || fabric.logger == null ? new DefaultLogger() : fabric.logger;
    }

    public static class Builder {

        private final Context context;
        private Kit[] kits;
        public Logger logger;
        public PriorityThreadPoolExecutor threadPoolExecutor;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder kits(Kit... kits) {
            if (this.kits != null) {
                throw new IllegalStateException("Kits already set.");
            }
            this.kits = kits;
            return this;
        }

        public Fabric build() {
            if (threadPoolExecutor == null) {
                threadPoolExecutor = PriorityThreadPoolExecutor.create(1, 1);
            }
            if (logger == null) {
                logger = new DefaultLogger();
            }
            List<Kit> kitList = kits == null ? Collections.<Kit>emptyList() : Arrays.asList(kits);
            return new Fabric(context.getApplicationContext(), kitList, logger, threadPoolExecutor);
        }
    }
}
