/*
 * A mutable pair of an integer index and a text string, with public fields and no other behavior.
 */
package com.baidu.simeji.inputview.convenient.emoji.adapter;

public final class IndexedText {

    public int index;
    public String text;

    public IndexedText(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
