package com.baidu.alredor.theme.animation2;

/**
 * Marks views that are used as theme animations.
 */
public interface ThemeAnimationMarker {
}
