package com.baidu.simeji.keyboard.layout.filter;

/**
 * A keyboard parser that takes filter rules.
 */
public interface FilterHost {
    void addFilterEntry(FilterRule filterRule);
}
