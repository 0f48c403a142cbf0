/*
 * Mutable record of an old and a new selection, each a start and end offset, plus a fromUser flag.
 * The constructor and update both store all four offsets and set fromUser back to true, so a
 * caller that wants false must set it after each update. oldSelEnd is private and is exposed only
 * through toString.
 */
package com.baidu.alredor.dictionary.voicelog;

public final class SelectionChange {
    public int oldSelStart;
    public int newSelStart;
    public int newSelEnd;
    public boolean fromUser;
    private int oldSelEnd;

    public SelectionChange(final int oldSelStart, final int oldSelEnd, final int newSelStart,
            final int newSelEnd) {
        this.oldSelStart = oldSelStart;
        this.oldSelEnd = oldSelEnd;
        this.newSelStart = newSelStart;
        this.newSelEnd = newSelEnd;
        fromUser = true;
    }

    public final void update(final int oldSelStart, final int oldSelEnd, final int newSelStart,
                         final int newSelEnd){
        this.oldSelStart = oldSelStart;
        this.oldSelEnd = oldSelEnd;
        this.newSelStart = newSelStart;
        this.newSelEnd = newSelEnd;
        this.fromUser = true;
    }

    @Override
    public final String toString() {
        return "oldSelStart:" + oldSelStart +
                ",oldSelEnd:" + oldSelEnd +
                ",newSelStart:" + newSelStart +
                ",newSelEnd:" + newSelEnd +
                ",fromUser:" + fromUser;
    }
}
