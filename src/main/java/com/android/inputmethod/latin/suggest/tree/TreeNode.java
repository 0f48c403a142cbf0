/*
 * Holds a text and an inclusive start..end range of indices into the layer below; the constructors
 * without a range set both to -1.
 */
package com.android.inputmethod.latin.suggest.tree;

public final class TreeNode {
    public String text;
    public int end;
    public int start;

    public TreeNode() {
        this(null, -1, -1);
    }

    public TreeNode(String text) {
        this(text, -1, -1);
    }

    public TreeNode(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }
}
