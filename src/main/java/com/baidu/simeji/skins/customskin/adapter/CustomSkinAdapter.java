/*
 * Shows custom skin resource entries in a RecyclerView, one tile per CustomSkinResourceVo.
 * onBindViewHolder reads each entry's data type, download status and progress to choose the tile's
 * image source and which of the download icon, progress ring, mark and selection marker are
 * visible. updateDownloadStatus and setSelectedPosition change the items list or selectedPosition
 * and then ask the RecyclerView to rebind, so a tile's look follows that state. Taps leave the
 * adapter through itemClickListener together with the adapter position.
 */
package com.baidu.simeji.skins.customskin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.simeji.skins.customskin.vo.CustomSkinResourceVo;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.widget.RecyclerItemClickListener;
import com.baidu.simeji.widget.RoundProgressBar;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.List;

public final class CustomSkinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Index of the highlighted tile. A tile shows as selected only when it sits at this index and
     * its download status is 1, so an index pointing at an entry in any other status highlights
     * nothing.
     */
    public int selectedPosition = 0;

    private LayoutInflater inflater;

    /**
     * Public and shared with callers: setItems keeps the caller's list reference itself, so
     * outside edits to it appear only after a notify call.
     */
    public List<CustomSkinResourceVo> items;
    private RelativeLayout.LayoutParams itemLayoutParams;
    private int itemMargin;

    /**
     * Optional; while null, taps on tiles are ignored.
     */
    public RecyclerItemClickListener itemClickListener;

    public CustomSkinAdapter(Context mContext, List<CustomSkinResourceVo> data) {
        inflater = LayoutInflater.from(mContext);
        itemLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Vertical margin in pixels, truncated from the dimension resource and applied around
        // tiles in onBindViewHolder.
        itemMargin = (int) mContext.getResources().getDimension(R.dimen.custom_skin_button_effect_layout_margin);
        setItems(data);
    }

    public void setItems(List<CustomSkinResourceVo> data) {
        // A null list is replaced by an empty one, so getItemCount and getItem never see null
        // here.
        if (data == null) {
            items = new ArrayList<>();
        } else {
            this.items = data;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_custom_skin, parent, false);
        return new CustomSkinViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CustomSkinResourceVo skinResourceVo = getItem(position);
        int dtype = skinResourceVo.getDataType();
        int status = skinResourceVo.getDownloadStatus();

        // Data type 0 entries carry a file path in getIcon and are decoded from disk. Every other
        // type shows the drawable resource from getResId and never shows the download icon.
        if (dtype == 0) {
            String icon = skinResourceVo.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                // decodeFile runs on the calling thread on every bind and returns null for a file
                // it cannot decode, which clears the image.
                Bitmap bitmap = BitmapFactory.decodeFile(icon);
                ((CustomSkinViewHolder) holder).effectImage.setImageBitmap(bitmap);
            }
            if (status == 0) {
                ((CustomSkinViewHolder) holder).downloadIcon.setVisibility(View.VISIBLE);
            } else {
                ((CustomSkinViewHolder) holder).downloadIcon.setVisibility(View.GONE);
            }
        } else {
            ((CustomSkinViewHolder) holder).downloadIcon.setVisibility(View.GONE);
            int resId = skinResourceVo.getResId();
            ((CustomSkinViewHolder) holder).effectImage.setImageResource(resId);
        }
        ((CustomSkinViewHolder) holder).progressBar.setProgress(skinResourceVo.getDownloadProgress());
        // Status 2 shows the progress ring and the mark. The progress value is set just above for
        // every status, so the ring already holds the current amount when it appears.
        if (status == 2) {
            ((CustomSkinViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
            ((CustomSkinViewHolder) holder).markView.setVisibility(View.VISIBLE);
        } else {
            ((CustomSkinViewHolder) holder).progressBar.setVisibility(View.GONE);
            ((CustomSkinViewHolder) holder).markView.setVisibility(View.GONE);
        }
        // Example: with selectedPosition 3, the entry at 3 is marked only if its status is 1; at
        // status 0 or 2 no tile is marked. INVISIBLE rather than GONE keeps the marker's space in
        // the layout.
        boolean selected = status == 1 && position == selectedPosition;
        ((CustomSkinViewHolder) holder).container.setSelected(selected);
        ((CustomSkinViewHolder) holder).selectedImage.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        if (DebugLog.DEBUG && selected) {
            DebugLog.d("applyBtn","updateButtonStyle : end");
        }

        // A fresh params object is made on each bind, so setMargins below never alters params that
        // an earlier tile holds.
        itemLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Positions 0 to 4 get the margin above and below, later positions only below. For
        // example, position 4 gets both margins and position 5 only the bottom one.
        if (position < 5) {
            itemLayoutParams.setMargins(0,itemMargin,0,itemMargin);
        } else {
            itemLayoutParams.setMargins(0,0,0,itemMargin);
        }
        ((CustomSkinViewHolder) holder).effectLayout.setLayoutParams(itemLayoutParams);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CustomSkinResourceVo getItem(int position) {
        return items.get(position);
    }

    /**
     * packageName is parsed as a decimal adapter position, not looked up by name. A value of -1 is
     * ignored, non-numeric text makes parseInt throw NumberFormatException, and an index outside
     * the list makes getItem throw. Only the changed tile is rebound.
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
     * Every tile is rebound so the marker leaves the old position and appears on the new one. An
     * unchanged position skips the redraw.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the tile's views once per inflate and makes the whole tile the click target.
     */
    public final class CustomSkinViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout effectLayout;
        private ImageView effectImage;
        public RoundProgressBar progressBar;
        private ImageView downloadIcon;
        private View container;
        private View selectedImage;
        private View markView;

        public CustomSkinViewHolder(View itemView) {
            super(itemView);
            effectLayout = (LinearLayout) itemView.findViewById(R.id.custom_skin_button_effect_layout);
            effectImage = (ImageView) itemView.findViewById(R.id.custom_skin_button_effect_sdv);
            progressBar = (RoundProgressBar) itemView.findViewById(R.id.custom_skin_button_effect_progress_bar);
            downloadIcon = (ImageView) itemView.findViewById(R.id.custom_skin_button_effect_download_iv);
            container = itemView.findViewById(R.id.container);
            selectedImage = itemView.findViewById(R.id.img_selected);
            markView = itemView.findViewById(R.id.mark);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                int position = getAdapterPosition();
                // A holder that no longer maps to an item reports NO_POSITION, so such taps are
                // dropped instead of passing a stale index.
                if (position == RecyclerView.NO_POSITION) return;
                itemClickListener.onItemClick(v, position);
            }
        }
    }
}
