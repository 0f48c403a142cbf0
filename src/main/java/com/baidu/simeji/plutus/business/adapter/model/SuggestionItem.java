/*
 * Base node of a singly linked chain of suggestion item kinds.
 */
package com.baidu.simeji.plutus.business.adapter.model;

public abstract class SuggestionItem {
    /**
     * Following node, or null at the end of the chain.
     */
    public SuggestionItem next;
}
