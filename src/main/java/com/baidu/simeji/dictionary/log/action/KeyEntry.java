/*
 * Base key action holding a key name and an optional touch position and time, which toString emits
 * only when all three are positive.
 */
package com.baidu.simeji.dictionary.log.action;

import com.baidu.simeji.dictionary.log.LogEntry;

public class KeyEntry extends LogEntry {

    public String key;
    public int posX;
    public int posY;
    public long time;

    public KeyEntry(String key) {
        this.key = key;
    }

    public KeyEntry(String key, int x, int y, long time) {
        this.key = key;
        this.posX = x;
        this.posY = y;
        this.time = time;
    }

    @Override
    public String toString() {
        StringBuilder item = new StringBuilder();
        item.append("\"key\":\"");
        item.append(key);
        item.append("\"");
        // A zero or negative value in any of them, as the one-argument constructor leaves, omits
        // all three; e.g. x 120, y 0 prints only the key.
        if (posX > 0 && posY > 0 && time > 0) {
            item.append(",\"x\":\"");
            item.append(posX);
            item.append("\"");
            item.append(",\"y\":\"");
            item.append(posY);
            item.append("\"");
            item.append(",\"time\":\"");
            item.append(time);
            item.append("\"");
        }
        return item.toString();
    }
}
