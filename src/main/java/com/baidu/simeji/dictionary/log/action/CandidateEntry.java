/*
 * Key action for a candidate pick, printed only as its key.
 */
package com.baidu.simeji.dictionary.log.action;

public final class CandidateEntry extends KeyEntry {

    public CandidateEntry() {
        super("candidate");
    }
}
