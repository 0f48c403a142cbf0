/*
 * Output entry printed as its bare text, with no key or time.
 */
package com.baidu.simeji.dictionary.log.output;

public final class PlainOutputEntry extends OutputLogEntry {

    public PlainOutputEntry(String output) {
        super(output);
    }

    @Override
    public final String toString() {
        return output;
    }

}
