package com.baidu.alredor.inputview.convenient.gif.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of gif search tags. Each cell shows one tag and carries it as its view tag, so
 * the shared click listener knows which tag was picked.
 */
public final class GifTagAdapter extends RecyclerView.Adapter<GifTagAdapter.TagViewHolder> {
    private final Context context;
    private final View.OnClickListener clickListener;
    private List<String> tags = new ArrayList<>();

    public GifTagAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    /**
     * The list is copied, so later changes to the argument do not reach the strip.
     */
    public void setTags(List<String> tags) {
        this.tags = new ArrayList<>(tags);
        notifyDataSetChanged();
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setGravity(Gravity.CENTER);
        int padding = DisplayUtils.dipToPx(context, 10);
        textView.setPadding(padding, 0, padding, 0);
        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        // Without a theme the default text color stays.
        if (theme != null) {
            textView.setTextColor(theme.getColorStateList("convenient", "ranking_text_color"));
        }
        textView.setOnClickListener(clickListener);
        return new TagViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        String tag = tags.get(position);
        holder.textView.setText(tag);
        holder.textView.setTag(tag);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static final class TagViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        TagViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
