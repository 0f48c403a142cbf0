/*
 * Captures one input event for logging: the typed input, the chosen candidate with its positions,
 * language, editor, dictionary ids, an optional touch track and extra properties. The constructor
 * turns raw coordinates into a track string through buildTrack and drops empty properties, and
 * toString writes the fields as quoted key-value pairs.
 */
package com.baidu.simeji.dictionary.log;

import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class InputRecord {

    public String input;
    public int index;
    public int oriPos;
    public String word;
    public String track;
    public String lang;
    public int[] dictNames;
    public EditorInfo editorInfo;

    public List<String> properties;

    /**
     * The first parameter is stored as input and candidate as word; null or empty property strings
     * are skipped, so properties holds only non-empty values.
     */
    public InputRecord(String word, int[] xs, int[] ys, int index, int oriPos, String candidate, String lang, EditorInfo editorInfo, int[] dictNames, String... properties) {
        this.input = word;
        this.track = buildTrack(xs, ys);
        this.index = index;
        this.word = candidate;
        this.oriPos = oriPos;
        this.lang = lang;
        this.editorInfo = editorInfo;
        this.dictNames = dictNames;
        this.properties = new LinkedList<>();
        for (int i = 0; i < properties.length; i++) {
            if (!TextUtils.isEmpty(properties[i])) {
                this.properties.add(properties[i]);
            }
        }
    }

    @Override
    public final String toString() {
        // Every value, numbers too, is written as a quoted string; dictNames appears as
        // Arrays.toString renders it, e.g. "[3, 7]".
        StringBuilder sb = new StringBuilder();
        sb.append("\"input\":\"" + input + "\",");
        sb.append("\"index\":\"" + index + "\",");
        sb.append("\"oriPos\":\"" + oriPos + "\",");
        sb.append("\"word\":\"" + word + "\",");
        sb.append("\"lang\":\"" + lang + "\",");
        if (dictNames != null) {
            sb.append("\"dictNames\":\"" + Arrays.toString(dictNames) + "\",");
        }
        if (track != null) {
            sb.append("\"track\":\"" + track + "\",");
        }
        if (properties.size() > 0) {
            sb.append("\"properties\":[");
            for (int i = 0; i < properties.size(); i++) {
                sb.append("\"");
                sb.append(properties.get(i));
                sb.append("\",");
            }
            // Each field and property ends with a comma, so the last comma is dropped before
            // closing; properties is never null because the constructor always sets it.
            sb.deleteCharAt(sb.length() - 1).append("]}");
        } else {
            sb.deleteCharAt(sb.length() - 1).append("}");
        }
        return sb.toString();
    }

    /**
     * Returns null if either array is null, else "[x...],[y...]" read up to the shorter array or
     * the first (0,0) pair; xs {10,20,0}, ys {5,6,0} gives "[10,20],[5,6]", and a leading (0,0)
     * gives "[],[]".
     */
    private static String buildTrack(int[] xs, int[] ys) {
        if (xs == null || ys == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder sbx = new StringBuilder();
        StringBuilder sby = new StringBuilder();
        int i = 0;
        sbx.append("[");
        sby.append("[");
        for (; i < xs.length && i < ys.length; ++i) {
            if (xs[i] == 0 && ys[i] == 0) {
                break;
            }
            if (i != 0) {
                sbx.append(",");
                sby.append(",");
            }
            sbx.append("" + xs[i]);
            sby.append("" + ys[i]);
        }
        sbx.append("]");
        sby.append("]");
        sb.append(sbx);
        sb.append(",");
        sb.append(sby);
        return sb.toString();
    }

}
