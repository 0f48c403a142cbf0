/*
 * Output entry describing an edit: a delete count and type, plus the original and committed word
 * and output when an original word exists.
 */
package com.baidu.simeji.dictionary.log.output;

import android.text.TextUtils;

public final class EditRecord extends OutputLogEntry {

    public static int totalCount = 0;
    public static int defaultCount = 1;

    private String oriWord;
    private String oriOutput;
    private String commitWord;
    private String commitOutput;
    private int deleteCount;
    public int type = 0;

    public EditRecord(int count, int type, String oriWord, String oriOutput, String commitWord, String commitOutput) {
        // The inherited output stays empty, and toString below prints neither it nor a time.
        super("");
        deleteCount = count;
        this.type = type;
        this.oriWord = oriWord;
        this.oriOutput = oriOutput;
        this.commitWord = commitWord;
        this.commitOutput = commitOutput;
    }

    @Override
    public final String toString() {
        StringBuilder item = new StringBuilder();
        item.append("\"delete\":\"" + deleteCount + "\",\"type\":\"" + type + "\"");
        // The four strings go in together: a null or empty oriWord omits all of them, while null
        // values among the others print as null.
        if (!TextUtils.isEmpty(oriWord)) {
            item.append(",\"oriWord\":\"" + oriWord + "\",\"oriOutput\":\"" + oriOutput + "\",\"commitWord\":\"" + commitWord + "\",\"commitOutput\":\"" + commitOutput + "\"");
        }
        return item.toString();
    }

}
