package com.baidu.simeji.keyboard.combiner;

import com.baidu.alredor.keyboard.combiner.CombinerBase;
import com.baidu.alredor.keyboard.combiner.TextActionHandler;

/**
 * Adds the combiner or key handler a keyboard brings (KeyboardId.extra) after the current one.
 */
public final class CombinerChain {
    private CombinerChain() {
    }

    /**
     * The current combiner with the keyboard's one appended; the current one alone when extra is
     * neither a combiner nor a key handler.
     */
    public static TextCombiner chain(TextCombiner current, Object extra) {
        final TextCombiner added;
        if (extra instanceof CombinerBase) {
            added = new TextCombiner((CombinerBase) extra);
        } else if (extra instanceof TextActionHandler) {
            added = new TextCombiner((TextActionHandler) extra);
        } else {
            return current;
        }
        if (current == null) {
            return added;
        }
        TextCombiner last = current;
        while (last.next != null) {
            last = last.next;
        }
        last.next = added;
        return current;
    }
}
