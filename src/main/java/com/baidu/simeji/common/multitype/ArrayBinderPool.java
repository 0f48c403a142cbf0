package com.baidu.simeji.common.multitype;

import android.support.annotation.NonNull;

import com.baidu.alredor.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of {@link BinderPool}. It will use two ArrayLists to fetch
 * the corresponding binders.
 */
public final class ArrayBinderPool implements BinderPool {

    /**
     * A list to record types.
     */
    @NonNull
    private final List<Class<?>> types;

    /**
     * A list to record binders.
     */
    @NonNull
    private final List<ItemBinder> binders;

    public ArrayBinderPool() {
        this.types = new ArrayList<>();
        this.binders = new ArrayList<>();
    }

    @Override
    public void register(@NonNull Class<?> type, @NonNull ItemBinder binder) {
        if (!types.contains(type)) {
            types.add(type);
            binders.add(binder);
        } else {
            int index = types.indexOf(type);
            binders.set(index, binder);
            if (DebugLog.DEBUG) {
                new StringBuilder("You have registered the ")
                        .append(type.getSimpleName())
                        .append(" type. It will override the original binder.");
            }
        }
    }

    @Override
    public int indexOf(@NonNull Class<?> clazz) {
        int index = types.indexOf(clazz);
        if (index >= 0) return index;

        // We cannot use types.contains(clazz) now.
        // Traverse each element to find the superclass or interface.

        for (int i = 0; i < types.size(); ++i) {
            Class<?> registered = types.get(i);

            if (registered.isAssignableFrom(clazz)) {
                index = i;
                break;
            }
        }

        return index;
    }

    @NonNull
    @Override
    public ItemBinder getBinderAt(int index) {
        return binders.get(index);
    }

    @NonNull
    @Override
    public <T extends ItemBinder> T getBinderForType(@NonNull Class<?> type) {
        int index = indexOf(type);

        return (T) getBinderAt(index);
    }
}
