/*
 * Delete key action that can carry a list of strings, printed after the key.
 */
package com.baidu.simeji.dictionary.log.action;

import java.util.Arrays;
import java.util.List;

public final class DeleteListEntry extends KeyEntry {

    public List<String> cList;

    public DeleteListEntry() {
        super("delete");
    }

    public DeleteListEntry(List<String> list) {
        super("delete");
        cList = list;
    }

    @Override
    public final String toString() {
        StringBuilder item = new StringBuilder();
        item.append("\"key\":\"");
        item.append(key);
        item.append("\"");
        // With cList {"a","b"} this adds ,"cList":"[a, b]"; position and time are never printed
        // here.
        if (cList != null) {
            item.append(",\"cList\":\"");
            item.append(Arrays.toString(cList.toArray()));
            item.append("\"");
        }
        return item.toString();
    }

}
