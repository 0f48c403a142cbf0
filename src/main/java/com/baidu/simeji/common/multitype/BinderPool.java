package com.baidu.simeji.common.multitype;

import android.support.annotation.NonNull;

/**
 * This interface is supposed to be implemented by a class that knows the logic of the view holder(binder) multiplexing.
 * In other words, the main part of the implementation of multi-type structure is here.
 * {@link MultiTypeAdapter} will use this implementation to index binders by view type.
 */
public interface BinderPool {

    /**
     * Register a type and store binder together.
     *
     * @param type   the type to register which serves as a key
     * @param binder the binder to store which serves as a value
     */
    void register(@NonNull Class<?> type, @NonNull ItemBinder binder);

    /**
     * Get the index of a class from all registered classes.
     *
     * @param clazz the class to look up
     * @return index of the class
     */
    int indexOf(@NonNull Class<?> clazz);

    /**
     * Get a binder through its view type
     *
     * @param index the index of a registered class
     * @return the corresponding binder
     */
    @NonNull
    ItemBinder getBinderAt(int index);

    /**
     * Use type to find the registered binder.
     *
     * @param type the class to look up
     * @return the corresponding binder
     */
    @NonNull
    <T extends ItemBinder> T getBinderForType(@NonNull Class<?> type);
}
