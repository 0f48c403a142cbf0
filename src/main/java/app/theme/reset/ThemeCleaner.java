/*
 * Clears the recent emoji list by delegating to the KeyboardEvents bridge.
 */
package app.theme.reset;

import com.baidu.alredor.KeyboardEvents;

public final class ThemeCleaner {

    public static void clearRecentEmojis() {
        KeyboardEvents.getInstance().bridge.clearRecentEmojis();
    }
}
