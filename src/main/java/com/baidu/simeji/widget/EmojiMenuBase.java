package com.baidu.simeji.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.inputmethod.keyboard.PointerTracker;

/**
 * The emoji menu that a long press opens over the keyboard. The keyboard view opens it for the
 * pointer that pressed, and the touches of that pointer then drive the menu instead of the keys.
 */
public abstract class EmojiMenuBase extends RelativeLayout {
    public EmojiMenuBase(Context context) {
        super(context);
    }

    public EmojiMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lays the menu out again after the keyboard size changed.
     */
    public abstract void notifySizeChange();

    public abstract void openMenu(PointerTracker tracker);

    public abstract void onMoveEvent(int x, int y, int pointerId, long eventTime);

    public abstract void onUpEvent(int x, int y, int pointerId, long eventTime);

    /**
     * Whether the menu is shown and the pointer is not the one that drives it, so that the
     * keyboard must ignore its touches.
     */
    public abstract boolean isShownInCurrentTracker(int pointerId);
}
