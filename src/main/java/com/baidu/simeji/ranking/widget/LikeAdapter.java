/*
 * Binds a JSON array of strings to full-width text rows in a RecyclerView, one row for each
 * element. When an emoji scene is given, each non-empty text becomes a spannable drawn in that
 * scene's style. Without a scene, or when no spannable comes back, the plain text is shown. Every
 * row carries its raw text as its tag and takes itemClickListener at bind time, so the listener
 * must be set before rows are bound to reach them.
 */
package com.baidu.simeji.ranking.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;

import org.json.JSONArray;

import app.emoji.api.EmojiHelper;

/**
 * Rows of the emoji people like, one entry of the JSON array per row, drawn in the keyboard's emoji
 * style. Each row is tagged with its text, which a tap on it commits.
 */
public class LikeAdapter extends RecyclerView.Adapter<LikeAdapter.LikeHolder> {
    private final Context context;
    private final FilterScene emojiScene;
    private JSONArray data;
    public View.OnClickListener itemClickListener;

    public LikeAdapter(Context context, FilterScene emojiScene) {
        this.context = context;
        this.emojiScene = emojiScene;
    }

    public void setData(JSONArray data) {
        this.data = data;
        // Redraws every row; with null, getItemCount returns 0 and the list is empty.
        notifyDataSetChanged();
    }

    @Override
    public LikeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int padding = DisplayUtils.dipToPx(context, 15);
        // Half the side padding goes above and below: at density 2, 15 dp is 30 px on the sides
        // and 15 px at top and bottom.
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new LikeHolder(textView);
    }

    @Override
    public void onBindViewHolder(LikeHolder holder, int position) {
        // For an index with no value, optString gives an empty string, so the row shows nothing
        // and no spannable is built.
        String text = data.optString(position);
        Spannable spannable = null;
        if (emojiScene != null && !TextUtils.isEmpty(text)) {
            spannable = EmojiHelper.buildEmojiSpannable(emojiScene, text);
        }
        holder.textView.setText(spannable != null ? spannable : text);
        // The tag holds the raw text, not the spannable, so the click listener reads the plain
        // emoji text.
        holder.textView.setTag(text);
        holder.textView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.length();
    }

    static final class LikeHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        LikeHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
