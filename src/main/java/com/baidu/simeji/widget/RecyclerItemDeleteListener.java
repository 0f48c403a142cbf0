package com.baidu.simeji.widget;

import android.support.v7.widget.RecyclerView;

/**
 * Delete request for an item of a RecyclerView, with the holder of the item.
 */
public interface RecyclerItemDeleteListener {
    void onItemDelete(RecyclerView.ViewHolder viewHolder);
}
