/*
 * Reads the current emoji style from the KeyboardEvents bridge on every call; nothing is cached
 * here.
 */
package app.emoji.candidate;

import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.inputview.convenient.emoji.source.EmojiStyle;

public final class EmojiCandidateProvider {

    public static EmojiStyle getEmojiStyle() {
        return KeyboardEvents.getInstance().bridge.getEmojiStyle();
    }
}
