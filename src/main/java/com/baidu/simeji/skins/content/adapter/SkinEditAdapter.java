package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.simeji.common.multitype.MultiTypeAdapter;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.skins.content.item.DownloadedSkinItem;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.simeji.skins.widget.CustomContributeBar;
import com.baidu.simeji.skins.widget.SkinCategoryAdapter;
import com.zalbetia.R;

import java.util.List;

/**
 * Binds a downloaded skin in the my-box grid. It shows a selected marker on the applied skin and a
 * delete button only in edit mode.
 */
public final class SkinEditAdapter extends ItemBinder {

    /**
     * Item taps outside edit mode go to this listener. The adapter's data list is the list the
     * delete button edits.
     */
    View.OnClickListener clickListener;
    MultiTypeAdapter adapter;

    @Override
    public final void bindItem(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        SkinEditViewHolder vh = (SkinEditViewHolder) holder;
        SkinEditAdapter.SkinEditViewHolder vh_edit = vh;
        DownloadedSkinItem data = (DownloadedSkinItem) item;
        Context context = vh.itemView.getContext();
        final SkinEntry entry = data.entry;
        vh_edit.image.setVisibility(View.VISIBLE);
        vh_edit.contributeBar.setVisibility(View.VISIBLE);
        vh_edit.image.setScaleType(ImageView.ScaleType.FIT_XY);
        entry.loadBoxImage((ImageView) vh_edit.image);
        SkinEditAdapter.SkinEditViewHolder vh_edit1 = vh_edit;
        vh_edit1.contributeBar.setVisibility(View.GONE);
        // The applied skin never shows a delete button, even in edit mode. Other skins show it
        // only when they are downloadable and edit mode is on.
        if (entry.isApplied()) {
            vh_edit.selectedImage.setVisibility(View.VISIBLE);
            vh_edit.deleteImage.setVisibility(View.GONE);
        } else {
            vh_edit.selectedImage.setVisibility(View.GONE);
            vh_edit.deleteImage.setVisibility(View.GONE);
            if (entry.isDownloadable() && data.editMode) {
                vh_edit.deleteImage.setVisibility(View.VISIBLE);
            } else {
                vh_edit.deleteImage.setVisibility(View.GONE);
            }
        }
        // The tag holds the entry, so the shared click listener can tell which skin was tapped.
        vh_edit.itemView.setOnClickListener(new SkinEditAdapter$1(this, data));
        vh_edit.itemView.setTag(data.entry);
        vh_edit.deleteImage.setOnClickListener(new SkinEditAdapter$2(this, data, entry, context));
    }

    @Override
    public final void bind(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item, @NonNull List payload) {
        SkinEditAdapter.SkinEditViewHolder vh_edit;
        SkinEditViewHolder vh = (SkinEditViewHolder) holder;
        vh_edit = vh;
        DownloadedSkinItem data = (DownloadedSkinItem) item;
        if (payload.isEmpty()) {
            super.bind(vh_edit, data, payload);
        } else {
            vh_edit.itemView.getContext();
            SkinEntry entry = data.entry;
            if (entry.isApplied()) {
                vh_edit.selectedImage.setVisibility(View.VISIBLE);
            } else {
                vh_edit.selectedImage.setVisibility(View.GONE);
                if (entry.isDownloadable() && data.editMode) {
                    vh_edit.deleteImage.setVisibility(View.VISIBLE);
                    // Returns early so the delete button is not hidden again below.
                    return;
                }
            }
            vh_edit.deleteImage.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View v = inflater.inflate(R.layout.item_one_skin, parent, false);
        return new SkinEditViewHolder(v);
    }

    public SkinEditAdapter(SkinCategoryAdapter adapter, View.OnClickListener clickListener) {
        super();
        this.adapter = adapter;
        this.clickListener = clickListener;
    }

    public static final class SkinEditViewHolder extends RecyclerView.ViewHolder {

        private CustomContributeBar contributeBar;
        private ImageView image;
        private ImageView selectedImage;
        private ImageView deleteImage;

        public SkinEditViewHolder(View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            this.contributeBar = (CustomContributeBar) itemView.findViewById(R.id.contribute_layout);
            this.image = (ImageView) itemView.findViewById(R.id.skin_img);
            int width = context.getResources().getDisplayMetrics().widthPixels;
            // Three columns span the screen width minus 40dp, with height at 14/21 (2/3) of a
            // column. For example, 1080 px wide with 40dp = 120 px gives (960 / 3) * 2 / 3 = 213
            // px.
            image.getLayoutParams().height =
                    (int) ((width - DisplayUtils.dipToPx(context, 40.0F)) / 3.0 * 14.0 / 21.0);

            this.selectedImage = (ImageView) itemView.findViewById(R.id.skin_selected_img);
            // Same height as the preview, so the selected overlay covers it exactly.
            selectedImage.getLayoutParams().height =
                    (int) ((width - DisplayUtils.dipToPx(context, 40.0F)) / 3.0 * 14.0 / 21.0);

            this.deleteImage = (ImageView) itemView.findViewById(R.id.img_delete);
        }
    }
}
