/*
 * The adapter forwards its count, item, id, view type and view calls here. register keeps the
 * class and binder lists in step, index for index. getItemViewType maps an item to one of those
 * indexes, and getView uses it to pick the binder. getView reuses the holder tagged on
 * convertView, or creates a holder and tags its view with it.
 */
package com.baidu.simeji.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Holds the data of an AbstractHolderAdapter and, for each item class, the binder that creates
 * and fills its rows. The view type of an item is the index of its class's registration.
 */
public class ListAdapterDelegate {
    private final ArrayList<Class> mClasses = new ArrayList<>();
    private final ArrayList<AbstractHolderAdapter.ListItemViewBinder> mBinders = new ArrayList<>();
    private ArrayList mDatas = new ArrayList();

    public void register(Class clazz, AbstractHolderAdapter.ListItemViewBinder binder) {
        // Registering a class again replaces its binder in place, so existing view type numbers do
        // not change.
        int index = mClasses.indexOf(clazz);
        if (index >= 0) {
            mBinders.set(index, binder);
        } else {
            mClasses.add(clazz);
            mBinders.add(binder);
        }
    }

    public void setData(ArrayList list) {
        // The given list is kept as it is, not copied. A null list becomes an empty one.
        mDatas = list == null ? new ArrayList() : list;
    }

    @SuppressWarnings("unchecked")
    public void addDatas(ArrayList list) {
        if (list != null) {
            mDatas.addAll(list);
        }
    }

    public ArrayList getDatas() {
        return mDatas;
    }

    public int getCount() {
        return mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getViewTypeCount() {
        // Never below 1, because ListView requires at least one view type even before any class is
        // registered.
        return Math.max(1, mClasses.size());
    }

    public int getItemViewType(int position) {
        Object item = getItem(position);
        // An exact class match comes first. Failing that, the first registered class the item is
        // an instance of wins, in registration order.
        int index = mClasses.indexOf(item.getClass());
        if (index >= 0) {
            return index;
        }
        for (int i = 0; i < mClasses.size(); i++) {
            if (mClasses.get(i).isInstance(item)) {
                return i;
            }
        }
        // An item with no matching class fails here instead of being drawn with a wrong binder.
        throw new IllegalStateException("no binder registered for " + item.getClass());
    }

    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        AbstractHolderAdapter.ListItemViewBinder binder = mBinders.get(getItemViewType(position));
        AbstractHolderAdapter.ViewHolder holder;
        if (convertView != null && convertView.getTag() instanceof AbstractHolderAdapter.ViewHolder) {
            holder = (AbstractHolderAdapter.ViewHolder) convertView.getTag();
        } else {
            holder = binder.onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
            // The holder is stored as the view's tag so a recycled convertView brings it back.
            holder.mView.setTag(holder);
        }
        binder.onBindViewHolder(holder, getItem(position));
        return holder.mView;
    }
}
