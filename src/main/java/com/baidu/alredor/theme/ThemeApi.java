/*
 * Declares a theme's lookups by section and key (strings, resource ids, color state lists,
 * dimensions), its lifecycle calls for loading config, releasing and resetting, and access to
 * tap-effect animators.
 */
package com.baidu.alredor.theme;

import android.animation.Animator;
import android.content.res.ColorStateList;

import com.lantavel.ThemeResources;
import com.baidu.simeji.inputview.animation.PreviewAnimationPlayer;

import java.util.List;

public interface ThemeApi
extends ThemeResources {
    String getStringValue(String section, String key);

    int getResourceId(String section, String key);

    boolean exists();

    boolean isActive();

    void loadConfig();

    void applyTapEffect(PreviewAnimationPlayer player);

    List<Animator> getAnimators();

    void release();

    void reset();

    boolean isReleased();

    String getThemePath();

    String getThemeName();

    ColorStateList getColorStateList(String section, String key);

    int getDimension(String section, String key);

    /**
     * Whether the theme brings an animation to play when the keyboard shows.
     */
    boolean hasAnimation();
}
