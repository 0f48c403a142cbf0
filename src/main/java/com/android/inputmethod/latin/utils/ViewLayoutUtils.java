/*
 * Creates layout parameters for a FrameLayout or RelativeLayout parent, and moves or resizes child
 * views by changing the layout parameters they already have. placeViewAt acts only on margin-based
 * parameters, such as the ones newLayoutParams returns, and uses their left and top margins as the
 * child's position.
 */
package com.android.inputmethod.latin.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * Places popup views (key previews) at absolute positions in their parent.
 */
public final class ViewLayoutUtils {
    private ViewLayoutUtils() {
    }

    /**
     * Both supported parents get wrap-content parameters. A null parent throws
     * NullPointerException, and any other parent type throws IllegalArgumentException naming its
     * class.
     */
    public static ViewGroup.MarginLayoutParams newLayoutParams(ViewGroup placer) {
        if (placer instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (placer instanceof RelativeLayout) {
            return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (placer == null) {
            throw new NullPointerException("placer is null");
        } else {
            throw new IllegalArgumentException("placer is neither FrameLayout nor RelativeLayout: "
                    + placer.getClass().getName());
        }
    }

    public static void placeViewAt(View view, int x, int y, int w, int h) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Parameters without margins are left as they are, so the view is neither moved nor
        // resized.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            final ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            marginLayoutParams.width = w;
            marginLayoutParams.height = h;
            // The left and top margins carry the position. Placing a view at x=40, y=10 sets the
            // margins to 40, 10, 0, 0, measured from the parent's top-left corner. The parameters
            // are changed in place and setLayoutParams is not called.
            marginLayoutParams.setMargins(x, y, 0, 0);
        }
    }

    public static void setLayoutHeightOf(View view, int layoutHeight) {
        final ViewGroup.LayoutParams lp = view.getLayoutParams();
        // setLayoutParams, which requests a new layout, runs only when the height actually differs
        // from the current one.
        if (lp.height != layoutHeight) {
            lp.height = layoutHeight;
            view.setLayoutParams(lp);
        }
    }
}
