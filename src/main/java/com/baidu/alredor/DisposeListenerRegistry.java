/*
 * Keeps a duplicate-free list of Disposable listeners for each dispose reason, and calls each
 * non-null one with that reason when notifyDispose runs. getInstance creates both the single
 * instance and its map. The add, remove and notify methods all lock on that instance.
 */
package com.baidu.alredor;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class DisposeListenerRegistry {

    /* ********* 单例 ********* */

    public static DisposeListenerRegistry instance;

    private DisposeListenerRegistry() {
    }

    public static synchronized DisposeListenerRegistry getInstance() {
        if (instance == null) {
            instance = new DisposeListenerRegistry();
            // The map is created here and not in the constructor, so it exists only on an instance
            // built by this method.
            instance.listenersByKey = new ConcurrentHashMap<>();
        }
        return instance;
    }

    /* ********* 核心方法 ********* */

    /**
     * 存储并更新所有的销毁监听器
     */
    private ConcurrentHashMap<Disposable.DisposeReason, Vector<Disposable>> listenersByKey;

    public synchronized final void addListener(
            final Disposable listener,
            final Disposable.DisposeReason reason
    ) {
        Vector<Disposable> list = listenersByKey.get(reason);
        if (list == null) {
            list = new Vector<>();
        }
        // The contains check stops a listener from being stored twice under one reason; the put is
        // what registers a newly made list.
        if (!list.contains(listener)) {
            list.add(listener);
            listenersByKey.put(reason, list);
        }
    }

    public synchronized final void removeListener(
            final Disposable listener,
            final Disposable.DisposeReason reason
    ) {
        Vector<Disposable> list = listenersByKey.get(reason);
        if (list != null) {
            // A reason whose last listener is removed is dropped from the map.
            if (list.remove(listener) && list.isEmpty()) {
                listenersByKey.remove(reason);
            }
        }
    }

    public synchronized final void notifyDispose(
            final Disposable.DisposeReason reason
    ) {
        Vector<Disposable> list = listenersByKey.get(reason);
        if (list != null && !list.isEmpty()) {
            // Listeners run against a copy because the lock is reentrant: a listener calling
            // removeListener from onDispose would otherwise change the Vector during iteration and
            // throw ConcurrentModificationException.
            Vector<Disposable> copy = new Vector<>(list);
            for (final Disposable listener : copy) {
                if (listener != null) {
                    listener.onDispose(reason);
                }
            }
        }
    }
}
