/*
 * Selector returning one of two stored values, both null until set is called; set takes the false
 * value first.
 */
package com.zalbetia.plutus.config.select;

// 二选一的简单取值
public final class ToggleValue<T> implements Selector<T> {
    private T trueValue;
    private T falseValue;

    @Override
    public T select(boolean flag) {
        return flag ? trueValue : falseValue;
    }

    public void set(T falseVal, T trueVal) {
        falseValue = falseVal;
        trueValue = trueVal;
    }
}
