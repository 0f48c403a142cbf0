/*
 * Contract for an emoji filter scene: whether it is on, which emojis it hides, which style draws
 * them, and its category tabs and icons.
 */
package com.baidu.alredor.inputview.convenient.emoji.filter;

import android.content.Context;

import com.baidu.alredor.inputview.convenient.ConvenientItem;
import com.baidu.alredor.inputview.convenient.ConvenientPage2;
import com.baidu.alredor.inputview.convenient.emoji.source.EmojiStyle;

import java.util.List;

public interface FilterScene {

    boolean isEnabled();

    boolean isEmojiRemoved(String emoji);

    EmojiStyle getCurrentStyle();

    void setCurrentStyle(EmojiStyle currentStyle);

    List<ConvenientPage2> getCategoryTabs();

    List<ConvenientItem> getCategories(Context context);
}
