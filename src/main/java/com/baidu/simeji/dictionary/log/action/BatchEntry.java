/*
 * Key action logged with key "Batch" and no position or time.
 */
package com.baidu.simeji.dictionary.log.action;

public final class BatchEntry extends KeyEntry {

    public BatchEntry() {
        super("Batch");
    }

}
