/*
 * Output entry that keeps its text but always prints as an empty string.
 */
package com.baidu.simeji.dictionary.log.output;

public final class EmptyOutputEntry extends OutputLogEntry {

    public EmptyOutputEntry(String output) {
        super(output);
    }

    @Override
    public final String toString() {
        return "";
    }

}
