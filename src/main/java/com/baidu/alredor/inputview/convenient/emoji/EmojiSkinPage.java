package com.baidu.alredor.inputview.convenient.emoji;

/**
 * A convenient page of emoji, which redraws its cells when the emoji skin tone changes and names
 * itself in statistics by its stat key.
 */
public interface EmojiSkinPage {

    void onSkinToneChanged(int viewType);

    String getStatKey();
}
