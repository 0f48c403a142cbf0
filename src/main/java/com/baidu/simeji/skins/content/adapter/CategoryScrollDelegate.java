/*
 * Binds one category row that shows its skins as a horizontally scrolling list. bindItem wraps
 * each SkinItem of the CategorySkinsItem in a SkinCategoryItem3 and gives it a placeholder color
 * from a rotating palette. It then appends one "view more" footer item and hands the new list to
 * the holder's inner MultiTypeAdapter. CategoryScrollHolder builds that adapter once, with a
 * horizontal LinearLayoutManager and a SkinCategoryAdapter binder, so each bind only swaps the
 * data.
 */
package com.baidu.simeji.skins.content.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.simeji.common.multitype.ItemList;
import com.baidu.simeji.common.multitype.MultiTypeAdapter;
import com.baidu.simeji.skins.GalleryListFragment;
import com.baidu.simeji.skins.content.item.CategorySkinsItem;
import com.baidu.simeji.skins.content.item.SkinCategoryItem3;
import com.baidu.simeji.skins.content.itemdata.SkinItem;
import com.zalbetia.R;

import java.util.List;

public final class CategoryScrollDelegate extends ItemBinder {
    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        CategoryScrollHolder categoryScrollHolder = (CategoryScrollHolder) holder;
        CategorySkinsItem categorySkinsItem = (CategorySkinsItem) item;

        // Picks a time-based starting offset into the palette, and the colors cycle from there.
        // With 5 colors and a time ending in 1237 ms, start is 2, so item 0 takes color 2 and item
        // 3 takes (3+2)%5 = 0.
        int start = (int) (System.currentTimeMillis() % GalleryListFragment.placeholderColors.length);
        int count = GalleryListFragment.placeholderColors.length;

        List<SkinItem> skinItems = categorySkinsItem.skins;
        ItemList itemList = new ItemList();
        String category = "";
        for (int i = 0; i < skinItems.size(); i++) {
            SkinItem skinItem = skinItems.get(i);
            // The footer's subCategory comes from the first skin whose category is non-empty. With
            // an empty skin list it stays "".
            if (TextUtils.isEmpty(category)) category = skinItem.category;
            SkinCategoryItem3 item3 = new SkinCategoryItem3();
            item3.skinItem = skinItem;
            item3.colorRes = GalleryListFragment.placeholderColors[(i + start) % count];
            itemList.add(item3);
        }
        // The footer is always appended, so even a category with no skins shows one "view more"
        // cell.
        SkinCategoryItem3 footItem = new SkinCategoryItem3();
        footItem.viewMore = true;
        footItem.category = categorySkinsItem.category;
        footItem.subCategory = category;
        itemList.add(footItem);
        // Replaces the whole inner list and refreshes all of it, because a recycled holder may now
        // show a different category.
        categoryScrollHolder.adapter.data = itemList;
        categoryScrollHolder.adapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        View view = inflater.inflate(R.layout.item_skin_category_scroll, container, false);
        return new CategoryScrollHolder(view);
    }

    public static final class CategoryScrollHolder extends RecyclerView.ViewHolder {
        private RecyclerView recyclerView;
        private MultiTypeAdapter adapter;

        public CategoryScrollHolder(View view) {
            super(view);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            adapter = new MultiTypeAdapter();
            adapter.register(SkinCategoryItem3.class, new SkinCategoryAdapter());
            recyclerView.setAdapter(adapter);
        }
    }
}
