/*
 * Concrete chain node kind with no state beyond the inherited link.
 */
package com.baidu.simeji.plutus.business.adapter.model;

public class WordItem extends SuggestionItem {
}
