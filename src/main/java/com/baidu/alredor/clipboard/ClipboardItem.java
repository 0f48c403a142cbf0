package com.baidu.alredor.clipboard;

import com.android.inputmethod.latin.Dictionary;
import com.c.c.ClipboardSub;

public final class ClipboardItem implements ClipboardSub {
    public CharSequence text;
    public Dictionary suggestion;

    @Override
    public final void reset() {
        suggestion = null;
    }

    /**
     * Enabled only while a suggestion is held. reset() disables the item.
     */
    @Override
    public final boolean isEnabled() {
        return suggestion != null;
    }

    @Override
    public final String toString() {
        // Falls back to Object's toString when no suggestion is set.
        return suggestion != null ? suggestion.toString() : super.toString();
    }
}
