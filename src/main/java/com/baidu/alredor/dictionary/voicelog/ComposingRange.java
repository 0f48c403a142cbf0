/*
 * Holds a start and end pair of editor offsets, where start equal to end means no range.
 */
package com.baidu.alredor.dictionary.voicelog;

public final class ComposingRange{
    int start;
    int end;

    public final boolean hasRange() {
        return start!=end;
    }

    public final void clear() {
        start=0;
        end=0;
    }
}
