package com.baidu.simeji.keyboard.combiner;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.baidu.alredor.keyboard.combiner.CombinerBase;
import com.baidu.alredor.keyboard.combiner.TextActionHandler;
import com.baidu.simeji.inputview.KeyboardActionListener;

/**
 * Runs a script's combiner (the syllable hint of Hindi and Tamil) or key handler (the pinyin
 * apostrophe, the zhuyin tone key) after every typed key. A chain passes each key on to the next
 * combiner.
 */
public class TextCombiner extends KeyCombiner {

    /**
     * Brings the hint or the key up to date with the text before the cursor.
     */
    public static final class Updater {
        private final CombinerBase combiner;
        private final TextActionHandler actionHandler;

        Updater(CombinerBase combiner, TextActionHandler actionHandler) {
            this.combiner = combiner;
            this.actionHandler = actionHandler;
        }

        public void flush() {
            if (combiner != null) {
                combiner.combine();
            }
            if (actionHandler != null) {
                actionHandler.updateKey();
            }
        }
    }

    public final Updater handler;
    private final CombinerBase combiner;
    private final TextActionHandler actionHandler;
    TextCombiner next;

    public TextCombiner(TextActionHandler actionHandler) {
        this(null, actionHandler);
    }

    public TextCombiner(CombinerBase combiner) {
        this(combiner, null);
    }

    private TextCombiner(CombinerBase combiner, TextActionHandler actionHandler) {
        super(new KeyListener());
        this.combiner = combiner;
        this.actionHandler = actionHandler;
        this.handler = new Updater(combiner, actionHandler);
        ((KeyListener) listener).owner = this;
    }

    /**
     * Drops the hint: the text is being corrected, so no syllable is in progress.
     */
    public void flush() {
        if (combiner != null) {
            combiner.onCodePoint(Key2.CODE_UNSPECIFIED);
        }
        if (actionHandler != null) {
            actionHandler.commitText(null);
        }
        if (next != null) {
            next.flush();
        }
    }

    void onKeyCode(int code) {
        if (combiner != null) {
            combiner.onCodePoint(code);
        }
        handler.flush();
        if (next != null) {
            next.onKeyCode(code);
        }
    }

    private static final class KeyListener implements KeyboardActionListener {
        TextCombiner owner;

        @Override
        public void onStartInput() {
        }

        @Override
        public void onKeyCode(int primaryCode) {
            owner.onKeyCode(primaryCode);
        }

        @Override
        public void onKeyEvent(Key2 key) {
        }

        @Override
        public void onGestureEvent(Keyboard keyboard) {
        }

        @Override
        public void onEndInput() {
        }
    }
}
