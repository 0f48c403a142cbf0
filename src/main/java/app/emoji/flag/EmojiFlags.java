package app.emoji.flag;

import com.baidu.alredor.KeyboardEvents;

public final class EmojiFlags {

    /**
     * The instance stores nothing; both flags are read from the delegate each call.
     */
    private static EmojiFlags instance = new EmojiFlags();

    public static EmojiFlags getInstance() {
        return instance;
    }

    public static boolean isFirstEmojiFlag() {
        return KeyboardEvents.getInstance().bridge.isHahamojiShareEnabled();
    }

    public static boolean isSecondEmojiFlag() {
        return KeyboardEvents.getInstance().bridge.hasGifData();
    }
}
