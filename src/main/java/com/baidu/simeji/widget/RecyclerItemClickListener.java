package com.baidu.simeji.widget;

import android.view.View;

/**
 * Click on an item of a RecyclerView, with the adapter position of the item.
 */
public interface RecyclerItemClickListener {
    void onItemClick(View view, int position);
}
