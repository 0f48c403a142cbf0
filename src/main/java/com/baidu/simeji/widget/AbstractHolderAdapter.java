/*
 * List adapter that hands its data and every BaseAdapter callback to a ListAdapterDelegate.
 * Callers pair item classes with ListItemViewBinder instances through register and supply rows
 * through setDatas or addDatas. A binder creates a ViewHolder that wraps an item's root view and
 * fills that holder with one item.
 */
package com.baidu.simeji.widget;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class AbstractHolderAdapter extends BaseAdapter {

    /**
     * Owns the data list and the binder registrations, and every adapter method below reads from
     * it, so it is the only state this adapter keeps.
     */
    private ListAdapterDelegate mDelegate = new ListAdapterDelegate();

    //注册
    public void register(Class clazz, ListItemViewBinder binder) {
        mDelegate.register(clazz, binder);
    }

    public void setDatas(ArrayList list) {
        mDelegate.setData(list);
    }

    public void addDatas(ArrayList list) {
        mDelegate.addDatas(list);
    }

    public ArrayList getDatas() {
        return mDelegate.getDatas();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mDelegate.getView(position, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return mDelegate.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return mDelegate.getCount();
    }

    @Override
    public long getItemId(int position) {
        return mDelegate.getItemId(position);
    }

    @Override
    public Object getItem(int position) {
        return mDelegate.getItem(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mDelegate.getItemViewType(position);
    }

    /**
     * Base holder that keeps the item's root view in mView for binders to reach child views.
     */
    public static abstract class ViewHolder {
        public View mView;

        public ViewHolder(View itemView) {
            mView = itemView;
        }
    }

    /**
     * Binder for one item type: it creates a holder of type VH from an inflater and parent, then
     * binds one item of type T into it.
     */
    public static abstract class ListItemViewBinder<T, VH extends ViewHolder> {
        protected abstract VH onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent);

        protected abstract void onBindViewHolder(@NonNull VH holder, @NonNull T item);
    }
}
