/*
 * Declares callbacks through which theme values reach a consumer: colors, divider and key
 * background drawables, a typeface, flags, and paths for skin, tap effect and background effect,
 * with onThemeChanged as a separate notification. The Integer-typed color setters accept null,
 * unlike the int ones.
 */
package com.baidu.alredor.theme;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Receives values applied from a theme. Each setter carries a separate slot of value.
 */
public interface ThemeSetter {
    void setPreviewColor(Integer value);

    void setHorizontalDivider(Drawable drawable);

    void setIntValue(int value);

    void setKeyColor(int value, boolean flag);

    void setTypeface(Typeface typeface);

    void setFlag(boolean flag);

    void setCandidateDividerColor(int value);

    void setGestureTrailColor(Integer value);

    void setVerticalDivider(Drawable drawable);

    void setBgEffectEnabled(boolean flag);

    void setDefaultColor(int value, boolean flag);

    void setKeyBackgroundDrawable(Drawable drawable);

    void setLastLineColor(Integer value);

    void setAltKeyBackgroundDrawable(Drawable drawable);

    void setTapEffectPath(String value);

    void setSkinPath(String value);

    void setBgEffectPath(String value);

    void onThemeChanged();
}
