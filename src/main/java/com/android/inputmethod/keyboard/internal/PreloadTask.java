package com.android.inputmethod.keyboard.internal;

import android.content.Context;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.LayoutSetIds;
import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;

/**
 * Parses the current subtype's alphabet keyboard ahead of the first input view, so that it is in
 * the layout set cache when the keyboard comes up.
 */
final class PreloadTask {
    private PreloadTask() {
    }

    /**
     * Always counts down KeyboardLayoutParser.loadLatch, also when the preload fails.
     */
    static void preload() {
        try {
            final Context context = AppContextHolder.getContext();
            if (context == null) {
                return;
            }
            final LayoutSetIds.Builder builder = new LayoutSetIds.Builder(context, new EditorInfo());
            builder.setKeyboardGeometry(KeyboardHeightManager.getScreenWidth(context),
                    KeyboardHeightManager.getMainKeyboardHeight(context));
            builder.setSubtype(SubtypeManager.getCurrentSubtype());
            builder.setPreload(true);
            builder.build().getKeyboard(KeyboardId.ELEMENT_ALPHABET, false);
        } catch (LayoutSetIds.LoadException e) {
            // The keyboard is parsed again when it is shown.
        } finally {
            KeyboardLayoutParser.loadLatch.countDown();
        }
    }
}
