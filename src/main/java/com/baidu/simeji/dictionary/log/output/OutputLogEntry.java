/*
 * Base for output entries; its default toString prints the output with the time of printing, not
 * of creation.
 */
package com.baidu.simeji.dictionary.log.output;

import com.baidu.simeji.dictionary.log.LogEntry;

abstract public class OutputLogEntry extends LogEntry {
    public String output;

    public OutputLogEntry(String output) {
        this.output = output;
    }

    @Override
    public String toString() {
        return "\"output\":\"" + output + "\",\"systime\":\"" + System.currentTimeMillis() + "\"";
    }
}
