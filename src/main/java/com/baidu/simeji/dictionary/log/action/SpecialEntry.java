/*
 * Special key action, printed only as its key name.
 */
package com.baidu.simeji.dictionary.log.action;

public final class SpecialEntry extends KeyEntry {

    public SpecialEntry() {
        super("special");
    }
}
