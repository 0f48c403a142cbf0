package com.baidu.alredor.inputview.convenient.emoji.source;

import android.graphics.drawable.Drawable;

/**
 * A source of emoji images looked up by emoji name.
 */
public interface EmojiStyle {
	int getStyleId();

	Drawable getEmojiDrawable(String name);

	boolean hasEmoji(String name);

	/**
	 * 指定emoji源是否就绪
	 * @return boolean
	 */
	boolean isReady();

	/**
	 * Whether the style draws the skin-tone variants, so the skin-tone picker may be offered.
	 * Only styles that come with a skin-colour map do.
	 */
	default boolean isSkinToneEnabled() {
		return false;
	}
}
