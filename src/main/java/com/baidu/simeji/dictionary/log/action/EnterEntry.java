/*
 * Enter key action; logs only its key, without position or time.
 */
package com.baidu.simeji.dictionary.log.action;

public final class EnterEntry extends KeyEntry {

    public EnterEntry() {
        super("enter");
    }
}
