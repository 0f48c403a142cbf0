/*
 * Space key action that keeps its position and time for printing.
 */
package com.baidu.simeji.dictionary.log.action;

public final class SpaceEntry extends KeyEntry {

    public SpaceEntry(int x, int y, long time) {
        super("space", x, y, time);
    }
}
