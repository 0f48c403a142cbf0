/*
 * Abstract RecyclerView adapter that shows emojis supplied by a subclass, rendering each one
 * either as an image or as text. getItemViewType asks the FilterScene's current style whether it
 * can draw the emoji. onCreateViewHolder inflates the layout for that type, and onBindViewHolder
 * passes the emoji string to the holder's bind. getEmojiAt must return the same string for a
 * position in both the type check and the bind, or a text holder could be given an emoji the style
 * draws as an image.
 */
package com.baidu.alredor.inputview.convenient.emoji.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.simeji.inputview.convenient.emoji.adapter.EmojiTextViewHolder;
import com.baidu.simeji.inputview.convenient.emoji.adapter.PageViewHolder;
import com.zalbetia.R;

public abstract class BaseEmojiAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final View.OnClickListener clickListener;
    public final FilterScene sourceManager;

    /**
     * Called twice per shown item, once to pick the view type and once to bind, so it should be
     * cheap and stable for a position.
     */
    protected abstract String getEmojiAt(int i);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindEmojiViewHolder((PageViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup group, int i) {
        return createEmojiViewHolder(group, i);
    }

    public BaseEmojiAdapter(Context context, FilterScene filterScene, View.OnClickListener onClickListener) {
        this.context = context;
        this.sourceManager = filterScene;
        this.clickListener = onClickListener;
    }

    // View type 1 shows an image emoji, 2 a text emoji
    public PageViewHolder createEmojiViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(this.context).inflate(R.layout.item_emoji_image, viewGroup, false);
                return new EmojiImageViewHolder(itemView, this.sourceManager, this.clickListener);
            case 2:
                itemView = LayoutInflater.from(this.context).inflate(R.layout.item_emoji_text, viewGroup, false);
                return new EmojiTextViewHolder(itemView, this.clickListener);
            default:
                // getItemViewType only returns 1 or 2, so this is reached only if a caller passes
                // another type.
                throw new IllegalArgumentException();
        }
    }

    public void bindEmojiViewHolder(PageViewHolder pageViewHolder, int i) {
        pageViewHolder.bind(getEmojiAt(i));
    }

    @Override
    public int getItemViewType(int i) {
        // The style is read on every call, not cached. Example: an emoji the current style has
        // gives type 1 (image holder); any other gives type 2 (text holder).
        return this.sourceManager.getCurrentStyle().hasEmoji(getEmojiAt(i)) ? 1 : 2;
    }
}
