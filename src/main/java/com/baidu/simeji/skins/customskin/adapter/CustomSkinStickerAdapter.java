/*
 * Binds downloadable sticker entries to tiles in a RecyclerView and loads each icon through a
 * Fresco SimpleDraweeView from the entry's icon string. Each bind reads the entry's download
 * status and progress to show the download icon (status 0) or the progress ring and mark (status
 * 2), and sets margins that give the first five tiles extra top space. updateDownloadStatus
 * changes one entry's status and rebinds only that tile. Taps go out through itemClickListener
 * with the adapter position.
 */
package com.baidu.simeji.skins.customskin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.simeji.widget.RecyclerItemClickListener;
import com.baidu.simeji.widget.RoundProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalbetia.R;

import java.util.List;

public final class CustomSkinStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;

    /**
     * May be null, because setItems stores whatever it is given; getItemCount reports 0 in that
     * case.
     */
    public List<CustomSkinResourceVo> items;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private int itemMargin;

    /**
     * Optional; while null, tapping a tile does nothing.
     */
    public RecyclerItemClickListener itemClickListener;

    public CustomSkinStickerAdapter(Context mContext, List<CustomSkinResourceVo> data) {
        inflater = LayoutInflater.from(mContext);
        itemLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        itemMargin = (int) mContext.getResources().getDimension(R.dimen.custom_skin_button_effect_layout_margin);
        setItems(data);
    }

    public void setItems(List<CustomSkinResourceVo> data) {
        // Stores the caller's list reference itself, null included. getItemCount treats null as
        // empty, so the RecyclerView asks for no items.
        this.items = data;
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_custom_skin_sticker, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CustomSkinResourceVo customSkinResourceVo = items.get(position);
        int status = customSkinResourceVo.getDownloadStatus();
        StickerViewHolder stickerViewHolder = ((StickerViewHolder) holder);
        // The icon string is handed to the drawee view as a URI, and the view loads it
        // asynchronously instead of decoding it on this thread.
        stickerViewHolder.effectImage.setImageURI(customSkinResourceVo.getIcon());
        if (status == 0) {
            stickerViewHolder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            stickerViewHolder.downloadIcon.setVisibility(View.GONE);
        }
        // Progress is set before the visibility check, so the ring holds the current value
        // whenever status 2 makes it visible.
        stickerViewHolder.progressBar.setProgress(customSkinResourceVo.getDownloadProgress());
        if (status == 2) {
            stickerViewHolder.progressBar.setVisibility(View.VISIBLE);
            stickerViewHolder.markView.setVisibility(View.VISIBLE);
        } else {
            stickerViewHolder.progressBar.setVisibility(View.GONE);
            stickerViewHolder.markView.setVisibility(View.GONE);
        }

        // A new params object is made per bind, so the margins set here never change params held
        // by a tile bound earlier. Positions 0 to 4 get top and bottom margins and the rest only a
        // bottom margin: position 2 gets both, position 7 only the bottom one.
        itemLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (position < 5) {
            itemLayoutParams.setMargins(0,itemMargin,0,itemMargin);
        } else {
            itemLayoutParams.setMargins(0,0,0,itemMargin);
        }
        stickerViewHolder.effectLayout.setLayoutParams(itemLayoutParams);

    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    private CustomSkinResourceVo getItem(int position) {
        return (CustomSkinResourceVo) items.get(position);
    }

    /**
     * The string is parsed as a decimal adapter position. A value of -1 is skipped, non-numeric
     * text throws NumberFormatException, and an out-of-range index makes the list throw. Only that
     * one tile is rebound.
     */
    public void updateDownloadStatus(String packageName, int status) {
        if (!TextUtils.isEmpty(packageName)) {
            int position = Integer.parseInt(packageName);
            if (position == -1) return;
            CustomSkinResourceVo resourceVo = getItem(position);
            resourceVo.setDownloadStatus(status);
            notifyItemChanged(position);
        }
    }

    /**
     * Finds the tile's views once per inflate and makes the whole tile clickable.
     */
    public final class StickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout effectLayout;
        private SimpleDraweeView effectImage;
        private RoundProgressBar progressBar;
        private ImageView downloadIcon;
        private View markView;

        public StickerViewHolder(View itemView) {
            super(itemView);
            effectLayout = (LinearLayout) itemView.findViewById(R.id.custom_skin_button_effect_layout);
            effectImage = (SimpleDraweeView) itemView.findViewById(R.id.custom_skin_button_effect_sdv);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.custom_skin_button_effect_progress_bar);
            downloadIcon = (ImageView) itemView.findViewById(R.id.custom_skin_button_effect_download_iv);
            markView = itemView.findViewById(R.id.mark);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(itemClickListener != null){
                int position = getAdapterPosition();
                // Taps on a holder that no longer maps to an item report NO_POSITION and are
                // dropped.
                if (position == RecyclerView.NO_POSITION) return;
                itemClickListener.onItemClick(v, position);
            }
        }
    }
}
