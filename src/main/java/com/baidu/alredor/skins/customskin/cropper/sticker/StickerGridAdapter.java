/*
 * Shows server sticker resources in a grid. Each cell loads the item's icon and reflects its
 * download status: it is dimmed with a download icon when not downloaded, and shows a progress bar
 * while downloading. Margins and cell height come from a StickerConfig for the current
 * orientation, with edge margins on the first and last rows. Clicks go to itemClickListener with
 * the adapter position; the owner assigns that field directly. The owner calls
 * updateDownloadStatus to change one item's state and rebind only that cell.
 */
package com.baidu.alredor.skins.customskin.cropper.sticker;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputview.convenient.gif.widget.GlideImageView;
import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.sticker.StickerConfig;
import com.baidu.simeji.sticker.StickerLayoutFactory;
import com.baidu.simeji.widget.RecyclerItemClickListener;
import com.zalbetia.R;

import java.util.List;

public final class StickerGridAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CustomSkinResourceVo> items;
    private StickerConfig stickerConfig;
    /**
     * Package-visible so the owning panel can assign it; while it is null, clicks are ignored.
     */
    RecyclerItemClickListener itemClickListener;

    public StickerGridAdapter(Context context) {
        this.context = context;
        // Config index 0 fixes the column counts, margins and item height for both orientations.
        this.stickerConfig = StickerLayoutFactory.createConfig(0);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_crop_server_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CustomSkinResourceVo skin = items.get(position);
        int status = skin.getDownloadStatus();
        String icon = skin.getIcon();
        // Icon paths go through FileUtils.getUriString before loading, fitted to the center of the
        // cell.
        if (!TextUtils.isEmpty(icon)) {
            ((StickerViewHolder) holder).image
                    .load(FileUtils.getUriString(icon), true, ImageView.ScaleType.FIT_CENTER);
        }
        // Only ACTION_UNDOWNLOAD dims the image to 30% and shows the download icon; every other
        // status shows full opacity. Both branches set both views, so recycled holders never keep
        // an old state.
        if (status == CustomSkinResourceVo.ACTION_UNDOWNLOAD) {
            ((StickerViewHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
            ((StickerViewHolder) holder).image.setAlpha(0.3f);
        } else {
            ((StickerViewHolder) holder).downloadIcon.setVisibility(View.GONE);
            ((StickerViewHolder) holder).image.setAlpha(1.0f);
        }

        if (status == CustomSkinResourceVo.ACTION_DOWNLOADING) {
            ((StickerViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        } else {
            ((StickerViewHolder) holder).progressBar.setVisibility(View.GONE);
        }

        // Usage differs from the names. topSpacing holds the edge margin, used for the first row's
        // top and the last row's bottom. bottomSpacing and leftRightMargin both hold the side
        // margin, used for the left and right margins and for the top margin of inner rows.
        int span, topSpacing, bottomSpacing, leftRightMargin;
        Context context = this.context;
        View itemView = holder.itemView;
        StickerConfig config = this.stickerConfig;
        int size = items.size();
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            span = config.landscapeColumns;
            topSpacing = DisplayUtils.dipToPx(context, config.landscapeEdgeMargin);
            bottomSpacing = DisplayUtils.dipToPx(context, config.landscapeSideMargin);
            leftRightMargin = DisplayUtils.dipToPx(context, config.landscapeSideMargin);
        } else {
            span = config.portraitColumns;
            topSpacing = DisplayUtils.dipToPx(context, config.portraitEdgeMargin);
            bottomSpacing = DisplayUtils.dipToPx(context, config.portraitSideMargin);
            leftRightMargin = DisplayUtils.dipToPx(context, config.portraitSideMargin);
        }

        // The cast requires the RecyclerView to use a GridLayoutManager; other layout params make
        // it throw.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) itemView
                .getLayoutParams();

        // Reset first because recycled holders still carry the margins from their previous
        // position.
        lp.topMargin = 0;
        lp.bottomMargin = 0;

        // 设置第一行的顶部padding
        if (position < span) {
            lp.topMargin = topSpacing;
        } else {
            lp.topMargin = leftRightMargin;
        }

        //设置最后一行的底部padding
        int remainder = size % span;
        // span must be nonzero. Example: 10 items and span 4 give remainder 2, so lastStart is 8
        // and positions 8 and 9 get the bottom edge margin. With 8 items the remainder is 0, so
        // lastStart is 4 and the whole last full row qualifies.
        int lastStart = size - (remainder == 0 ? span : remainder);
        if (position >= lastStart) {
            lp.bottomMargin = topSpacing;
        } else {
            //不是最后一行 bottom padding 为0
            lp.bottomMargin = 0;
        }

        // Height uses the scaled dip conversion, while the margins use plain dipToPx.
        lp.height = DisplayUtils.dipToPxScaled(context, config.itemHeight);
        lp.leftMargin = bottomSpacing;
        lp.rightMargin = bottomSpacing;
    }

    public final CustomSkinResourceVo getItem(int position) {
        return items.get(position);
    }

    @Override
    public final int getItemCount() {
        // Before setItems is called the list is null, which counts as empty.
        return items != null ? items.size() : 0;
    }

    public final void setItems(List<CustomSkinResourceVo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * index is a position written as decimal text. Empty text does nothing, and -1, which callers
     * get from indexOf when an item is absent, is skipped. Non-numeric text makes parseInt throw,
     * and any other position outside the list makes getItem throw.
     */
    public final void updateDownloadStatus(String index, int status) {
        if (!TextUtils.isEmpty(index)) {
            int pos = Integer.parseInt(index);
            if (pos != -1) {
                CustomSkinResourceVo skin = getItem(pos);
                skin.setDownloadStatus(status);
                // Rebinds only this cell, which rereads the status to switch the alpha, download
                // icon and progress bar.
                notifyItemChanged(pos);
            }
        }
    }


    public final class StickerViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private GlideImageView image;
        private ImageView downloadIcon;
        private ProgressBar progressBar;

        public StickerViewHolder(View itemView) {
            super(itemView);
            image = (GlideImageView) itemView.findViewById(R.id.crop_sticker_img);
            progressBar = (ProgressBar) itemView.findViewById(R.id.crop_sticker_progress_bar);
            downloadIcon =
                    (ImageView) itemView.findViewById(R.id.crop_sticker_download_iv);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if (StickerGridAdapter.this.itemClickListener != null) {
                // getAdapterPosition returns NO_POSITION while the holder's item is being removed
                // or the data change is not yet laid out, so such clicks are dropped.
                int position = StickerViewHolder.this.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                StickerGridAdapter.this.itemClickListener.onItemClick(view, position);
            }
        }
    }

}
