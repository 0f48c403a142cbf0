/*
 * View holder for image emojis: after the base holder binds the string, it sets the drawable that
 * the FilterScene's current style gives for that emoji.
 */
package com.baidu.alredor.inputview.convenient.emoji.adapter;

import android.view.View;
import android.widget.ImageView;

import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.simeji.inputview.convenient.emoji.adapter.PageViewHolder;
import com.zalbetia.R;

public final class EmojiImageViewHolder extends PageViewHolder {
    private final ImageView imageView;
    private final FilterScene sourceManager;

    public EmojiImageViewHolder(View view, FilterScene filterScene, View.OnClickListener onClickListener) {
        super(view, onClickListener);
        this.imageView = (ImageView) view.findViewById(R.id.item_emoji_page_image);
        this.sourceManager = filterScene;
    }

    @Override
    public final void bind(String emoji) {
        super.bind(emoji);
        // The style is looked up at bind time, so a rebind picks up a style change.
        this.imageView.setImageDrawable(this.sourceManager.getCurrentStyle().getEmojiDrawable(emoji));
    }
}
