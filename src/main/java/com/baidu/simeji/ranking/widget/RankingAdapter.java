package com.baidu.simeji.ranking.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.ranking.model.DicRankingData;
import com.zalbetia.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a ranking list: the emoji candidate, its stroke text and its like count. In the top list
 * (list type 1) each row also shows its place. A tap on a row goes to itemClickListener with the
 * row's ItemHolder as the view's tag.
 */
public class RankingAdapter extends BaseAdapter {
    public static final int TYPE_TOP = 1;

    private final Context context;
    private final int listType;
    public ArrayList<Object> items = new ArrayList<>();
    public View.OnClickListener itemClickListener;

    public RankingAdapter(Context context, int listType) {
        this.context = context;
        this.listType = listType;
    }

    /**
     * Like counts as shown on the rows: 999, 1.2K, 3M.
     */
    public static String formatCount(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        if (count < 1000000) {
            return trimZero(count / 1000f) + "K";
        }
        return trimZero(count / 1000000f) + "M";
    }

    private static String trimZero(float value) {
        String text = String.format(java.util.Locale.US, "%.1f", value);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }

    /**
     * Replaces the rows; null empties the list.
     */
    public void setData(List<?> list) {
        items = new ArrayList<>();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Lets go of the rows and of the count views they hold, when the list's view goes away.
     */
    public void release() {
        for (Object item : items) {
            if (item instanceof DicRankingData) {
                ((DicRankingData) item).sharedTv = null;
            }
        }
        items = new ArrayList<>();
        itemClickListener = null;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dictionay_ranking_item, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        DicRankingData item = (DicRankingData) getItem(position);
        holder.data = item;
        holder.candidateText.setText(item.mCandidate);
        holder.strokeText.setText(item.mStroke);
        holder.customImageBadge.setVisibility(item.mIsLocal ? View.VISIBLE : View.GONE);
        holder.sharedNumText.setText(formatCount(item.mMarkNum));
        // The menu dialog refreshes this count after a like, as long as the row still shows it.
        item.sharedTv = new WeakReference<>(holder.sharedNumText);
        if (listType == TYPE_TOP) {
            holder.rankIcon.setVisibility(View.VISIBLE);
            holder.rankNumText.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageResource(R.drawable.badge_top);
            holder.rankNumText.setText(String.format("No.%1$d", position + 1));
        } else {
            holder.rankIcon.setVisibility(View.GONE);
            holder.rankNumText.setVisibility(View.GONE);
        }
        holder.itemContainer.setTag(holder);
        holder.itemContainer.setOnClickListener(itemClickListener);
        return convertView;
    }

    public static final class ItemHolder {
        public DicRankingData data;
        final TextView rankNumText;
        final ImageView rankIcon;
        final TextView strokeText;
        final TextView sharedNumText;
        final RankingEmojiTextView candidateText;
        final View itemContainer;
        final View customImageBadge;

        ItemHolder(View itemView) {
            candidateText = (RankingEmojiTextView) itemView.findViewById(R.id.candidate_text);
            strokeText = (TextView) itemView.findViewById(R.id.stroke_text);
            sharedNumText = (TextView) itemView.findViewById(R.id.shared_num);
            itemContainer = itemView.findViewById(R.id.item_container);
            customImageBadge = itemView.findViewById(R.id.custom_image);
            rankIcon = (ImageView) itemView.findViewById(R.id.rank_icon);
            rankNumText = (TextView) itemView.findViewById(R.id.rank_num);
        }
    }
}
