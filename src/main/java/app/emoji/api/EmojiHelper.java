package app.emoji.api;

import android.text.Spannable;

import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.simeji.inputview.convenient.emoji.EmojiSpanner;

public final class EmojiHelper {

    /**
     * True when s holds an emoji that the scene's current style draws, the same test
     * EmojiSpanner uses to decide whether to build a spannable; the delegate is not involved.
     */
    public static boolean hasEmojiMatch(FilterScene scene, String s) {
        if (s == null) {
            return false;
        }
        for (int pos = 0; pos < s.length(); pos++) {
            for (int len = EmojiSpanner.getEmojiLength(s, pos); len > 0; len--) {
                if (scene.getCurrentStyle().hasEmoji(s.substring(pos, pos + len))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards to the keyboard delegate and passes the scene through unchanged.
     */
    public static Spannable buildEmojiSpannable(FilterScene scene, String s) {
        return KeyboardEvents.getInstance().bridge.createEmojiSpannable(scene, s);
    }
}
