package com.baidu.simeji.common.multitype;

import android.support.annotation.NonNull;

/**
 * This interface is supposed to be implemented by a class that knows how to pre-map items to another type.
 * Also, it can tell its real type.
 */
public interface ItemTypeMapper {

    /**
     * Get the real class of item.
     *
     * @param item the object to look up
     * @return the real class of item.
     */
    @NonNull
    Class<?> getItemClass(@NonNull Object item);

    /**
     * Map the item to the object that is handed to its binder.
     *
     * @param item the object to map
     * @return the object to bind
     */
    @NonNull
    Object mapItem(@NonNull Object item);
}
