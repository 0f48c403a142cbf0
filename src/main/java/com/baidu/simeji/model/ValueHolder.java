/*
 * Mutable box holding one public int set at construction.
 */
package com.baidu.simeji.model;

public final class ValueHolder {
    public int value;

    public ValueHolder(int value) {
        this.value = value;
    }
}
