/*
 * Keeps one process-wide dispatcher for IME lifecycle events, created lazily by getInstance with
 * double-checked locking. dispatchEvent is synchronized and ignores null. For any other event it
 * updates the public imeCreated flag, reads the listeners map keyed by event, and logs the event
 * name when debug logging is on.
 */
package com.baidu.alredor.keyboard.commom;

import com.baidu.alredor.util.DebugLog;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatch center for IME lifecycle events.
 */
public class ImeLifecycleManager {

    /**
     * Volatile so that a thread which sees a non-null value in the unlocked first check also sees
     * a fully constructed object.
     */
    private static volatile ImeLifecycleManager instance;

    private ConcurrentHashMap<LifecycleEvent, Vector<Object>> listeners = new ConcurrentHashMap<>();

    public boolean imeCreated;

    public static ImeLifecycleManager getInstance() {
        if (instance == null) {
            synchronized (ImeLifecycleManager.class) {
                if (instance == null) {
                    instance = new ImeLifecycleManager();
                }
            }
        }
        return instance;
    }

    private ImeLifecycleManager() {

    }

    public synchronized final void dispatchEvent(LifecycleEvent event) {
        if (event == null) {
            return;
        }

        // ON_IME_CREATE sets the flag and ON_COOL_START_FINISHED clears it, while every other
        // event leaves it as it was.
        if (event == LifecycleEvent.ON_IME_CREATE) {
            imeCreated = true;
        } else if (event == LifecycleEvent.ON_COOL_START_FINISHED) {
            imeCreated = false;
        }

        Vector<Object> consumers = listeners.get(event);

        if (consumers != null && !consumers.isEmpty()) {
            for (Object target : consumers) {

            }
        }

        if (DebugLog.DEBUG) {
            // The log text is the enum name in lowercase, so ON_WINDOW_SHOWN logs
            // "on_window_shown".
            DebugLog.d("ImeLifecycleManager", event.name().toLowerCase());
        }
    }

    public enum LifecycleEvent {
        ON_IME_CREATE,
        ON_START_INPUT,
        ON_START_INPUT_VIEW,
        ON_WINDOW_SHOWN,
        ON_FINISH_INPUT,
        ON_FINISH_INPUT_VIEW,
        ON_WINDOW_HIDDEN,
        ON_COOL_START_FINISHED;
    }

}
