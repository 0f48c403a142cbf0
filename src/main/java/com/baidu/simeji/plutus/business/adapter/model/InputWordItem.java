/*
 * WordItem subclass marking the input-word node in a suggestion chain.
 */
package com.baidu.simeji.plutus.business.adapter.model;

public final class InputWordItem extends WordItem {
}
