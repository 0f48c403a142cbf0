package com.android.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly, so pending messages do not keep an activity or manager
 * alive. Subclasses read the owner through ownerReference and do nothing once it is gone.
 */
public class WeakOwnerHandler<T> extends Handler {
    public final WeakReference<T> ownerReference;

    public WeakOwnerHandler(T owner) {
        this(owner, Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public WeakOwnerHandler(T owner, Looper looper) {
        super(looper);
        this.ownerReference = new WeakReference<>(owner);
    }
}
