/*
 * Keeps a static map from push type to listener object and, when a type has an entry, hands a task
 * to the shared worker thread pool.
 */
package com.baidu.simeji.common.push;

import com.baidu.alredor.common.util.WorkerThreadPool;

import java.util.HashMap;

import org.json.JSONObject;

public final class PushDispatcher {

    private static HashMap<String, Object> listeners = new HashMap<>();

    public static void dispatch(final String type, JSONObject jsonObject) {
        // A null type returns at once without touching the map.
        if (null == type) {
            return;
        }
        if (null != listeners.get(type)) {
            WorkerThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    listeners.get(type);
                }
            });
        }
    }
}
