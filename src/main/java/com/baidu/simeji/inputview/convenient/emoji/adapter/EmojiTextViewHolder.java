/*
 * Holds one text-emoji grid cell. It finds the cell's TextView and, when a theme is active, tints
 * its text from the theme. bind() shows the given string in that view.
 */
package com.baidu.simeji.inputview.convenient.emoji.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.zalbetia.R;

public final class EmojiTextViewHolder extends PageViewHolder {

    public final TextView textView;

    public EmojiTextViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView, clickListener);
        textView = (TextView) itemView.findViewById(R.id.item_emoji_page_text);
        // The theme is read only once, in the constructor. A theme change after the holder is
        // built does not recolor cells that already exist.
        if (ThemeManager2.getInstance().currentTheme != null) {
            final ThemeApi currentTheme = ThemeManager2.getInstance().currentTheme;
            if (currentTheme != null) {
                int rankingTextColor = currentTheme.getResourceId("convenient", "ranking_text_color");
                if (textView != null) {
                    // Color.rgb keeps only the red, green and blue of the theme value and forces
                    // full alpha. The text is therefore always opaque, whatever alpha the theme
                    // value carries.
                    textView.setTextColor(Color.rgb(Color.red(rankingTextColor), Color.green(rankingTextColor),
                            Color.blue(rankingTextColor)));
                }
            }
        }
    }

    /**
     * Builds the same holder as the two-argument constructor; the byte argument is ignored.
     */
    public EmojiTextViewHolder(View itemView, View.OnClickListener clickListener, byte unused) {
        this(itemView, clickListener);
    }

    @Override
    public final void bind(String data) {
        // super.bind stores the string as the item view's tag. This lets the shared click listener
        // read back which emoji was tapped.
        super.bind(data);
        textView.setText(data);
    }
}
