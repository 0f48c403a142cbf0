/*
 * Reports whether the emoji panel is open by asking the KeyboardEvents delegate, not the bridge.
 */
package app.emoji.panel;

import com.baidu.alredor.KeyboardEvents;

public final class EmojiPanelState {

    public static boolean isEmojiPanelOpen() {
        return KeyboardEvents.getInstance().delegate.isEmojiPanelOpen();
    }
}
