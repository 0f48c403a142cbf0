package com.baidu.simeji.keyboard.layout.filter;

/**
 * Says which rows and keys a keyboard leaves out while it is parsed.
 */
public interface FilterRule {
    boolean matchesRow(int row);

    boolean matchesKey(String keySpec);
}
