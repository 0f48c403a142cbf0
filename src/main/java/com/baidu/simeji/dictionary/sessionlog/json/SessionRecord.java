package com.baidu.simeji.dictionary.sessionlog.json;

import android.text.TextUtils;

import com.baidu.simeji.dictionary.log.action.BatchEntry;
import com.baidu.simeji.dictionary.log.action.CandidateEntry;
import com.baidu.simeji.dictionary.log.action.EnterEntry;
import com.baidu.simeji.dictionary.log.action.KeyEntry;
import com.baidu.simeji.dictionary.log.action.SpaceEntry;
import com.baidu.simeji.dictionary.log.action.SpecialEntry;
import com.baidu.simeji.dictionary.log.output.OutputLogEntry;
import com.baidu.simeji.dictionary.log.output.PlainOutputEntry;
import com.baidu.simeji.dictionary.log.output.RawOutputEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * One key action (head) and the outputs it produced, written as one JSON object: the head's
 * fields and an "outputs" array, where a text output is a string and any other output an object.
 */
public class SessionRecord {
    public KeyEntry head;
    public String packageName;
    public boolean closed;
    private final List<OutputLogEntry> outputs = new ArrayList<>();

    public final void add(OutputLogEntry entry) {
        outputs.add(entry);
    }

    public final void removeLast() {
        if (!outputs.isEmpty()) {
            outputs.remove(outputs.size() - 1);
        }
    }

    public final OutputLogEntry last() {
        return outputs.isEmpty() ? null : outputs.get(outputs.size() - 1);
    }

    public final int size() {
        return outputs.size();
    }

    /**
     * The record was a pick: a candidate or a gesture chosen.
     */
    public final boolean lastIsPickup() {
        return head instanceof CandidateEntry || head instanceof BatchEntry;
    }

    /**
     * The last output completes a word, its text ending with a space.
     */
    public final boolean lastIsWordItem() {
        OutputLogEntry last = last();
        if (last == null || TextUtils.isEmpty(last.output)) {
            return false;
        }
        return last.output.endsWith(" ");
    }

    /**
     * The head is a key that ends a word: space, enter or a special key.
     */
    public final boolean hasMarkedTail() {
        return head instanceof SpaceEntry || head instanceof EnterEntry || head instanceof SpecialEntry;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(head);
        sb.append(",\"outputs\":[");
        boolean first = true;
        for (OutputLogEntry entry : outputs) {
            String text = entry.toString();
            if (TextUtils.isEmpty(text)) {
                continue;
            }
            if (!first) {
                sb.append(",");
            }
            if (entry instanceof PlainOutputEntry || entry instanceof RawOutputEntry) {
                sb.append("\"").append(text).append("\"");
            } else {
                sb.append("{").append(text).append("}");
            }
            first = false;
        }
        sb.append("]}");
        return sb.toString();
    }
}
