package app.emoji.api;

import android.text.Spannable;

import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;

public final class EmojiHelper {

    /**
     * Matching goes through the scene's own filter; the delegate is not involved.
     */
    public static boolean hasEmojiMatch(FilterScene scene, String s) {
        return scene.getEmojiFilter().hasMatch(s);
    }

    /**
     * Forwards to the keyboard delegate and passes the scene through unchanged.
     */
    public static Spannable buildEmojiSpannable(FilterScene scene, String s) {
        return KeyboardEvents.getInstance().delegate.buildEmojiSpannable(scene, s);
    }
}
