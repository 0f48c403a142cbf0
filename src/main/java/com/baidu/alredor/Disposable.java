package com.baidu.alredor;

/**
 * A listener registered with {@link DisposeListenerRegistry} under one or more reasons; it is
 * called with the reason that was notified.
 */
public interface Disposable {

    enum DisposeReason {
        KEY_START,
        KEY_FINISH,
        WINDOW_SHOW,
        SCREEN_SWITCH,
        IME_ENABLED,
        CLIP_CHANGED,
        UNINSTALLED_HAHAMOJI
    }

    void onDispose(DisposeReason reason);
}
