/*
 * Answers whether hahamoji sharing is enabled and whether GIF data exists by asking the
 * KeyboardEvents bridge each time; the singleton holds no state.
 */
package app.emoji.flag;

import com.baidu.alredor.KeyboardEvents;

public final class EmojiFlags {

    private static EmojiFlags instance = new EmojiFlags();

    public static EmojiFlags getInstance() {
        return instance;
    }

    public static boolean isHahamojiShareEnabled() {
        return KeyboardEvents.getInstance().bridge.isHahamojiShareEnabled();
    }

    public static boolean hasGifData() {
        return KeyboardEvents.getInstance().bridge.hasGifData();
    }
}
