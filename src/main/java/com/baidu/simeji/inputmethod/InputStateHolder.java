/*
 * Lazily created process-wide holder for an active flag and pending text; reset clears the flag
 * and hands pendingText to SubtypeManager to reset temporarily enabled subtypes.
 */
package com.baidu.simeji.inputmethod;

import com.baidu.simeji.inputmethod.subtype.SubtypeManager;

public final class InputStateHolder {
    private static InputStateHolder mHolder;
    public boolean active;
    public String pendingText;

    public static InputStateHolder getInstance() {
        if (mHolder == null) {
            mHolder = new InputStateHolder();
        }
        return mHolder;
    }

    public final void reset() {
        this.active = false;
        SubtypeManager.resetTemporaryEnabledSubtypes(this.pendingText);
    }
}
