/*
 * Binds downloaded-skin tiles for a manage screen with an edit mode. bindItem loads the entry's
 * box image and marks the applied skin with a selected overlay. It shows a delete icon only for
 * downloadable, non-applied entries while the item is in editMode; bind with a non-empty payload
 * redoes just these overlay toggles. Tile taps go to the clickListener given at construction
 * unless in edit mode. Delete taps rebuild the list owned by the supplied adapter, drop the entry
 * and an emptied category header, notify that adapter, then hand the entry off by its type.
 */
package com.baidu.simeji.skins.content.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.simeji.common.multitype.ItemBinder;
import com.baidu.simeji.common.multitype.MultiTypeAdapter;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.skins.content.item.DownloadedSkinItem;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.simeji.skins.widget.CustomContributeBar;
import com.baidu.simeji.skins.widget.SkinCategoryAdapter;
import com.zalbetia.R;
import com.baidu.simeji.common.multitype.ItemList;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.skins.content.item.ManageCategoryItem;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.baidu.simeji.skins.entry.ApkSkinEntry;
import com.baidu.simeji.skins.entry.CustomSkinEntry;
import com.baidu.alredor.skins.entry.DownloadSkinEntry;
import com.baidu.simeji.skins.entry.OnlineSkinEntry;
import com.baidu.alredor.util.ClickThrottle;

import java.util.List;

public final class SkinEditAdapter extends ItemBinder {

    /**
     * Receives tile taps that ItemClickListener forwards outside edit mode.
     */
    View.OnClickListener clickListener;
    /**
     * Owns the list these items come from; DeleteClickListener replaces its data and sends the
     * removal notification.
     */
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
        // The contribute bar ends hidden on every tile after the visibility set above.
        vh_edit1.contributeBar.setVisibility(View.GONE);
        // The applied skin never shows a delete icon, even in edit mode.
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
        // Listeners are recreated on every bind so they refer to the item now in this holder. The
        // entry tag sits on the same view that ItemClickListener passes to clickListener.
        vh_edit.itemView.setOnClickListener(new ItemClickListener(this, data));
        vh_edit.itemView.setTag(data.entry);
        vh_edit.deleteImage.setOnClickListener(new DeleteClickListener(this, data, entry, context));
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
                    // Returning here keeps the delete icon visible; every other path falls through
                    // and hides it.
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

    /**
     * The adapter argument is the widget SkinCategoryAdapter, a different class from the one in
     * this package, and is kept as the MultiTypeAdapter whose data a delete edits.
     */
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
            // Height is a third of the width less 40 dp, at a 14:21 ratio. With a 1080 px screen
            // and dipToPx(40) of 120: (1080 - 120) / 3 = 320, and 320 * 14 / 21 truncates to 213
            // px. The selected overlay gets the same height so it covers the image.
            image.getLayoutParams().height =
                    (int) ((width - DisplayUtils.dipToPx(context, 40.0F)) / 3.0 * 14.0 / 21.0);

            this.selectedImage = (ImageView) itemView.findViewById(R.id.skin_selected_img);
            selectedImage.getLayoutParams().height =
                    (int) ((width - DisplayUtils.dipToPx(context, 40.0F)) / 3.0 * 14.0 / 21.0);

            this.deleteImage = (ImageView) itemView.findViewById(R.id.img_delete);
        }
    }

    static final class ItemClickListener
            implements View.OnClickListener
    {
        final SkinEditAdapter outer;
        final DownloadedSkinItem item;

        ItemClickListener(SkinEditAdapter outer, DownloadedSkinItem item)
        {
            this.outer = outer;
            this.item = item;
        }

        public final void onClick(View view)
        {
            // In edit mode, tile taps are ignored and the delete icon is the only action.
            if (!item.editMode)
                outer.clickListener.onClick(view);
        }
    }

    static final class DeleteClickListener
            implements View.OnClickListener
    {
        final SkinEditAdapter outer;
        final DownloadedSkinItem item;
        final SkinEntry entry;
        final Context context;

        DeleteClickListener(SkinEditAdapter outer, DownloadedSkinItem item, SkinEntry entry, Context context)
        {
            this.outer = outer;
            this.item = item;
            this.entry = entry;
            this.context = context;
        }

        public final void onClick(View view)
        {
            // While ClickThrottle reports a throttled state, the tap is dropped.
            if (!ClickThrottle.isThrottled())
            {
                List data = outer.adapter.data;
                if (data != null)
                {
                    int index = data.indexOf(item);
                    // Edits a copy, so the adapter's list is swapped only once the new contents
                    // are final.
                    List newData = new ItemList();
                    newData.addAll(data);
                    // If the item is no longer in the list, the handler ends with no notification
                    // and no toast.
                    if (index == -1)
                        return;
                    newData.remove(index);
                    // index and count are the range passed to notifyItemRangeRemoved: 1 item at
                    // the deleted position unless the loop below also drops a header.
                    int count = 1;
                    // drop a category header left directly before another one
                    for (int i = 1; i < newData.size(); i++)
                    {
                        if (newData.get(i) instanceof ManageCategoryItem)
                        {
                            int previous = i - 1;
                            if (newData.get(previous) instanceof ManageCategoryItem)
                            {
                                // For [H1, A, H2, B] with A deleted, the copy is [H1, H2, B]. At i
                                // = 1, H2 and H1 are both headers, so H1 at 0 is removed and the
                                // notified range is positions 0 and 1, the old H1 and A. The break
                                // stops after the first such pair.
                                newData.remove(previous);
                                count = 2;
                                index = previous;
                                break;
                            }
                        }
                    }

                    // Only downloadable entries leave the list; for any other entry the list stays
                    // as is and a failure toast is shown.
                    if (entry.isDownloadable())
                    {
                        outer.adapter.data = newData;
                        outer.adapter.notifyItemRangeRemoved(index, count);
                    }
                    if (entry.isDownloadable())
                        if (entry instanceof OnlineSkinEntry)
                        {
                            // Online skins are removed through SkinThemeManager, and the other
                            // types call register on the entry. The custom type passes the
                            // bind-time context; the rest pass the tapped view's context.
                            SkinThemeManager.getInstance().removeSkin(entry);
                            StatisticUtil.recordValue(200100, entry.skinName);
                        } else
                        if (entry instanceof DownloadSkinEntry)
                        {
                            StatisticUtil.recordValue(200100, entry.skinName);
                            entry.register(view.getContext());
                        } else
                        if (entry instanceof CustomSkinEntry)
                        {
                            StatisticUtil.recordValue(200099, entry.skinName);
                            entry.register(context);
                        } else
                        if (entry instanceof ApkSkinEntry)
                        {
                            StatisticUtil.recordValue(200100, entry.skinName);
                            entry.register(view.getContext());
                        } else
                        {
                            entry.register(view.getContext());
                        }
                    else
                        Toast.makeText(context, R.string.mybox_skin_delete_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
