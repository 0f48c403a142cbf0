/*
 * Process-wide singleton holding the smart reply on/off flag, which is read before showing
 * replies, and the count of dismissals kept by the reply view.
 */
package com.android.inputmethod.latin.smartreply;

import com.bumptech.glide.Glide;

public final class SmartReplyState {

    public int dismissCount;

    public boolean enabled = true;

    private static volatile SmartReplyState instance;

    public static SmartReplyState getInstance() {
        if ( (instance) == null ) {
            synchronized (Glide.class) {
                instance = new SmartReplyState();
            }
        }
        return instance;
    }
}
