/*
 * Maps each position's item to a view type by looking up the item's class in a BinderPool, then
 * lets the binder at that index create and bind the view holder. The adapter is itself a
 * BinderPool and an ItemTypeMapper: pool calls are forwarded to an ArrayBinderPool, and mapper
 * calls answer with getClass() and the item unchanged. Binders must be registered before the first
 * layout; with data null the adapter reports no items.
 */
package com.baidu.simeji.common.multitype;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter that dispatches its items to the {@link ItemBinder} registered for their class
 * through {@link #register(Class, ItemBinder)}. The binders are kept in a {@link BinderPool}.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTypeMapper, BinderPool {
    @Nullable
    private ItemTypeMapper typeMapper;
    @Nullable
    protected LayoutInflater inflater;
    @Nullable
    public List<?> data = null;
    @NonNull
    private BinderPool binderPool;

    public MultiTypeAdapter() {
        this(new ArrayBinderPool());
    }

    private MultiTypeAdapter(@NonNull BinderPool binderPool) {
        this.binderPool = binderPool;
        this.typeMapper = null;
    }

    @Override
    public final void register(@NonNull Class<?> type, @NonNull ItemBinder binder) {
        binderPool.register(type, binder);
    }

    /**
     * The view type is the binder's index in the pool. With String registered first and Number
     * second, a String item gives 0, and an Integer item, having no exact entry, matches Number
     * through isAssignableFrom and gives 1.
     */
    @Override
    public final int getItemViewType(int position) {
        assert data != null;
        return indexOf(resolveItemClass(data.get(position)));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater is made from the first parent's context and reused for every later holder.
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        ItemBinder binder = getBinderAt(viewType);
        // Each binder is handed this adapter when it creates a holder, so its adapter field stays
        // null until then.
        binder.adapter = this;
        assert inflater != null;
        return binder.createViewHolder(inflater, parent);
    }

    @Deprecated
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // RecyclerView calls the payload overload, so this single-argument form is closed off by
        // throwing.
        throw new IllegalAccessError("You should not call this method. Call RecyclerView.Adapter#onBindViewHolder(holder, position, payloads) instead.");
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        assert data != null;
        Object item = data.get(position);

        // The binder is found again from the item's class through the same pool lookup that
        // produced the view type, so both agree.
        ItemBinder binder = getBinderForType(resolveItemClass(item));
        // typeMapper starts null, so unless it is set the binder receives the item exactly as
        // stored in data.
        binder.bind(holder, typeMapper != null ? typeMapper.mapItem(item) : item, payloads);
    }

    @Override
    public final int getItemCount() {
        if (data == null) return 0;
        return data.size();
    }

    @Override
    public final int indexOf(@NonNull Class<?> type) {
        int index = binderPool.indexOf(type);

        // A class with neither an exact nor an assignable entry throws UnregisteredTypeException
        // instead of passing on the pool's -1.
        if (index < 0) {
            throw new UnregisteredTypeException(type);
        }

        return index;
    }

    /**
     * If you specify a type mapper, resolve the real type of item through it.
     * Otherwise, use getClass() in default.
     *
     * @param item the object to look up
     * @return the real class of item
     */
    @NonNull
    private Class<?> resolveItemClass(@NonNull Object item) {
        if (typeMapper != null) {
            return typeMapper.getItemClass(item);
        }

        return item.getClass();
    }

    /**
     * These mapper methods return the plain class and the item itself; resolveItemClass and
     * onBindViewHolder consult the typeMapper field, not these.
     */
    @NonNull
    @Override
    public final Class<?> getItemClass(@NonNull Object item) {
        return item.getClass();
    }

    @NonNull
    @Override
    public final ItemBinder getBinderAt(int index) {
        return binderPool.getBinderAt(index);
    }

    @NonNull
    @Override
    public final <T extends ItemBinder> T getBinderForType(@NonNull Class<?> clazz) {
        return binderPool.getBinderForType(clazz);
    }

    @NonNull
    @Override
    public final Object mapItem(@NonNull Object item) {
        return item;
    }
}
