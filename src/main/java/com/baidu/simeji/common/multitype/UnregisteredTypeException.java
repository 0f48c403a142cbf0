package com.baidu.simeji.common.multitype;

/**
 * Thrown when an item type has no binder registered with the adapter.
 */
public class UnregisteredTypeException extends RuntimeException {

    public UnregisteredTypeException(Class<?> type) {
        super("Do you have registered the binder for " + type.getSimpleName() + ".class in the adapter/pool?");
    }
}
