/*
 * Builds ColorStateLists for selected, pressed and disabled view states, and sets the alpha of a
 * StateListDrawable. A ColorStateList uses the first state set that matches, so each list puts its
 * specific states before the empty set that serves as the default.
 */
package com.baidu.simeji.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

/**
 * St(ate list drawable|color state list)UITool.
 */
public final class ColorStateUtils {

    /**
     * A negative attribute means the state is absent, so the two sets are opposites and every view
     * state matches one of them.
     */
    public static ColorStateList createSelectedColorStateList(int selected, int notSelected) {
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{-android.R.attr.state_selected};
        int[] colors = new int[]{selected, notSelected};
        return new ColorStateList(states, colors);
    }

    /**
     * Pressed counts only while the view is enabled. A disabled view that is pressed fails the
     * first set and matches the disabled set before the empty default.
     */
    public static ColorStateList createPressedDisabledColorStateList(int normal, int pressed, int disabled) {
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{-android.R.attr.state_enabled};
        states[2] = new int[0];//default
        int[] colors = new int[]{pressed, disabled, normal};
        return new ColorStateList(states, colors);
    }

    public static ColorStateList createPressedColorStateList(int normal, int pressed) {
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[0];//default
        int[] colors = new int[]{pressed, normal};
        return new ColorStateList(states, colors);
    }

    /**
     * A single empty state set matches every state, which gives a constant color.
     */
    public static ColorStateList createColorStateList(int color) {
        int[] colors = new int[]{color};
        int[][] states = new int[1][];
        states[0] = new int[0];
        return new ColorStateList(states, colors);
    }

    /**
     * Before API 21 the alpha applies to the whole drawable. From API 21 it goes only to the
     * current child, and it is skipped when that child's state is exactly the pressed state alone.
     */
    public static void setDrawableAlpha(StateListDrawable drawable, int alpha) {
        if (drawable == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable.setAlpha(alpha);
        } else {
            Drawable current = drawable.getCurrent();
            if (current == null) {
                return;
            }
            int[] state = current.getState();
            if (state != null && state.length == 1 && state[0] == android.R.attr.state_pressed) {
                return;
            }
            current.setAlpha(alpha);
        }
    }
}
