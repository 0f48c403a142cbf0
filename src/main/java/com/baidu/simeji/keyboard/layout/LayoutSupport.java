package com.baidu.simeji.keyboard.layout;

/**
 * Layouts that bring their own number and symbol pages ("..._pages"): the keyboard adds no number
 * row of its own to their symbols.
 */
public final class LayoutSupport {
    private LayoutSupport() {
    }

    public static boolean isSupportedLayout(String layout) {
        return layout != null && layout.endsWith("_pages");
    }
}
