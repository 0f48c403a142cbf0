/*
 * Hands out the emoji filter scenes held by the KeyboardEvents bridge for a context:
 * getEmojiManager returns the keyboard scene and getFallbackEmojiManager the panel scene. The
 * eagerly built singleton holds no state.
 */
package app.emoji.api;

import android.content.Context;

import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;

public final class EmojiProvider {

    private static EmojiProvider instance = new EmojiProvider();

    private EmojiProvider() {
    }

    public static EmojiProvider getInstance() {
        return instance;
    }

    public static FilterScene getEmojiManager(Context context) {
        return KeyboardEvents.getInstance().bridge.getKeyboardScene(context);
    }

    public static FilterScene getFallbackEmojiManager(Context context) {
        return KeyboardEvents.getInstance().bridge.getPanelScene(context);
    }
}
