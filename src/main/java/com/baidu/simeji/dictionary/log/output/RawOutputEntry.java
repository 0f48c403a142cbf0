/*
 * Output entry that keeps its text in two fields and prints it unchanged.
 */
package com.baidu.simeji.dictionary.log.output;

public final class RawOutputEntry extends OutputLogEntry {

    public String text;

    public RawOutputEntry(String text) {
        super(text);
        this.text = text;
    }

    @Override
    public final String toString() {
        return text;
    }
}
