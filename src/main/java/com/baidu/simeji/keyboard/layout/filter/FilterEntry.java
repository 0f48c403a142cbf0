package com.baidu.simeji.keyboard.layout.filter;

import android.text.TextUtils;

/**
 * Leaves out one layout row (row >= 0) or the keys of one key spec (keySpec not null).
 */
public final class FilterEntry implements FilterRule {
    public final int row;
    public final String keySpec;

    public FilterEntry(int row, String keySpec) {
        this.row = row;
        this.keySpec = keySpec;
    }

    @Override
    public boolean matchesRow(int row) {
        return this.row >= 0 && this.row == row;
    }

    @Override
    public boolean matchesKey(String keySpec) {
        return this.keySpec != null && TextUtils.equals(this.keySpec, keySpec);
    }
}
