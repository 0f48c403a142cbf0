package com.baidu.alredor.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog without title whose window fills the screen, with a dimmed, transparent background.
 * Subclasses place the content with getGravity and may give the window an animation style.
 */
public abstract class FullScreenDialog extends Dialog {
    public FullScreenDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Gravity of the content in the screen.
     */
    public abstract int getGravity();

    /**
     * Style resource of the window animations, or 0 for none.
     */
    public abstract int getAnimationStyleResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = getGravity();
        int animationStyle = getAnimationStyleResId();
        if (animationStyle != 0) {
            layoutParams.windowAnimations = animationStyle;
        }
        window.setAttributes(layoutParams);
    }
}
