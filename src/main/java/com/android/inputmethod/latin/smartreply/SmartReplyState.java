package com.android.inputmethod.latin.smartreply;

import com.bumptech.glide.g_2;

public final class SmartReplyState {

    public int dismissCount;

    public boolean enabled = true;

    private static volatile SmartReplyState instance;

    public static SmartReplyState getInstance() {
        if ( (instance) == null ) {
            synchronized (g_2.class) {
                instance = new SmartReplyState();
            }
        }
        return instance;
    }
}
