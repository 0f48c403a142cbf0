package com.zalbetia.start;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * What a user does on the keyboard's panels: the code a bar or menu button sends, and finding the
 * shown text to tap.
 */
public final class Panels {

    private Panels() {
    }

    /** The first shown text view under root with this text, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page a pager shows once its scroll ends (the host draws no frames, which run it). */
    public static View currentPage(ViewPager pager) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        return null;
    }

    /** Taps the item that holds this text, as a finger on the shown text does. */
    public static void tapItem(View root, String text) {
        TextView shown = findText(root, text);
        if (shown == null) {
            throw new IllegalArgumentException("no " + text + " shown");
        }
        ((View) shown.getParent()).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Half a second passes: animations end, background tasks finish and their results come back. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
