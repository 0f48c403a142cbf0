/*
 * Binds the category headers of the skin management list and toggles their editing mode. bindItem
 * sets the title and, for an editable category, shows a manage/done button unless the only child
 * is the applied skin. Tapping the button flips item.editing and copies the flag into each
 * DownloadedSkinItem or SkinCategory child. It then notifies categoryAdapter that every row
 * changed, passing a payload object.
 */
package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.simeji.skins.content.item.DownloadedSkinItem;
import com.baidu.simeji.skins.content.item.ManageCategoryItem;
import com.baidu.simeji.skins.content.item.SkinCategory;
import com.baidu.simeji.skins.widget.SkinCategoryAdapter;
import com.zalbetia.R;

import java.util.List;

public final class ManageCategoryAdapter extends ItemBinder {
    /**
     * Every row of this adapter is notified when a category's editing mode is toggled.
     */
    SkinCategoryAdapter categoryAdapter;

    public ManageCategoryAdapter(SkinCategoryAdapter adapter) {
        categoryAdapter = adapter;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater,
                                                          @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_skin_manage_category, parent, false);
        return new ManageCategoryViewHolder(v);
    }

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder viewHolder,
                               @NonNull final Object data) {
        ManageCategoryViewHolder holder = (ManageCategoryViewHolder) viewHolder;
        final ManageCategoryItem item = (ManageCategoryItem) data;
        Context context = holder.itemView.getContext();
        holder.title.setText(item.title);
        // A category not marked editable never shows the button.
        if (item.editable) {
            List<Object> child = item.children;
            // read ends up true only when there is exactly one child and its entry is applied; a
            // null list, or any other size, leaves it false.
            boolean read = false;
            // a category whose only skin is the applied one has nothing to manage
            if (child != null && child.size() == 1) {
                Object oput = child.get(0);
                if (oput instanceof DownloadedSkinItem) {
                    read = ((DownloadedSkinItem) oput).entry.isApplied();
                } else {
                    if (oput instanceof SkinCategory) {
                        read = ((SkinCategory) oput).entry.isApplied();
                    }
                }
            }

            if (!read) {
                holder.manageButton.setVisibility(View.VISIBLE);
            } else {
                holder.manageButton.setVisibility(View.GONE);
            }

            // In editing mode the button shows the done label in blue (#FF03A9F4); otherwise it
            // shows the manage label in grey (#9E9E9E).
            if (item.editing) {
                holder.manageButton.setText(context.getResources().getString(R.string.mybox_done));
                holder.manageButton.setTextColor(Color.parseColor("#FF03A9F4"));
            } else {
                holder.manageButton.setText(context.getResources().getString(R.string.mybox_manage));
                holder.manageButton.setTextColor(Color.parseColor("#9E9E9E"));
            }

            holder.manageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The header's flag is flipped first and then copied to each child, so the
                    // header and its skins agree; children of any other type are skipped.
                    item.editing = !item.editing;
                    for (Object obj : item.children) {
                        if (obj instanceof DownloadedSkinItem) {
                            ((DownloadedSkinItem) obj).editMode = item.editing;
                        } else if (obj instanceof SkinCategory) {
                            ((SkinCategory) obj).editing = item.editing;
                        }
                    }
                    // The range covers every row, not only this category. The non-null payload
                    // marks it as a partial change, which binders such as CustomSkinAdapter.bind
                    // treat as an overlay refresh when they receive it.
                    categoryAdapter.notifyItemRangeChanged(0, categoryAdapter.getItemCount(), new Object());
                }
            });
        } else {
            holder.manageButton.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the title and manage button views looked up once from the inflated row.
     */
    static final class ManageCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView manageButton;

        public ManageCategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_skin_local_category_title);
            manageButton = itemView.findViewById(R.id.manage);
        }
    }
}
