/*
 * Applies the current theme's colors to settings views. Each static method fetches ThemeManager2's
 * current theme and returns without changes when there is none. The values from getResourceId are
 * used directly as color ints for text, tints, drawable strokes and switch colors.
 */
package com.baidu.simeji.util;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.simeji.common.util.ColorUtils;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.switchbutton.SwitchButton;

public final class ThemeViewUtils {
    /**
     * Converted from 10dp to pixels once at class load, so App.getInstance() must be ready by
     * then; used for all four thumb paddings.
     */
    private static final int thumbPadding = DisplayUtils.dipToPx(App.getInstance(), 10.0F);

    public static void applyRankingTheme(TextView rankingView) {
        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        if (theme == null) return;

        // 绘制rankingView
        int rankingColor = theme.getResourceId("convenient", "emoji_ranking_more_color");

        // Only a GradientDrawable background is recolored, with a 2px stroke and a fill in the
        // same color. Other backgrounds stay as they are, but the text color is still set.
        Drawable backgroundDrawable = rankingView.getBackground();
        if (backgroundDrawable instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) backgroundDrawable;
            drawable.setStroke(2, rankingColor);
            drawable.setColor(rankingColor);
        }

        rankingView.setTextColor(theme.getResourceId("convenient", "convenient_btn_press_text_color"));
    }

    /**
     * Overloads by view type: ImageView versions tint through setColorFilter, and TextView
     * versions set the text color from the same theme key.
     */
    public static void applySelectedColorFilter(ImageView flare) {
        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        if (theme == null) return;

        flare.setColorFilter(theme.getResourceId("convenient", "convenient_language_selected_color"));
    }

    public static void applyInvertedTheme(TextView rankingView) {
        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        if (theme == null) return;

        // 绘制rankingView
        int rankingColor = theme.getResourceId("convenient", "emoji_ranking_more_color");

        // Inverse of applyRankingTheme: the outline keeps the ranking color but the fill is
        // transparent, and the text takes the ranking color rather than the pressed text color.
        Drawable backgroundDrawable = rankingView.getBackground();
        if (backgroundDrawable instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) backgroundDrawable;
            drawable.setStroke(2, rankingColor);
            drawable.setColor(Color.TRANSPARENT);
        }

        rankingView.setTextColor(rankingColor);
    }

    public static void applyTextColorFilter(ImageView settingFlareDelete) {
        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        if (theme == null) return;

        settingFlareDelete.setColorFilter(theme.getResourceId("convenient", "language_setting_text_color"));
    }

    public static void applySelectedColorFilter(TextView textView) {
        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        if (theme == null) return;

        textView.setTextColor(theme.getResourceId("convenient", "convenient_language_selected_color"));
    }

    public static void applyTextColorFilter(TextView textView) {
        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        if (theme == null) return;

        textView.setTextColor(theme.getResourceId("convenient", "language_setting_text_color"));
    }

    public static void applySwitchTheme(SwitchButton switchButton) {
        ThemeApi theme = ThemeManager2.getInstance().currentTheme;
        if (theme == null) return;

        // Switch Button
        int thumbColor = theme.getResourceId("convenient", "setting_icon_background_color");
        int backColor = theme.getResourceId("convenient", "tab_background");
        int frontColor = theme.getResourceId("candidate", "highlight_color");

        // The track pairs the highlight color passed through getAlphaColor with 0x3D against the
        // tab background. The thumb pairs the full highlight color against the icon background
        // color. How each pair maps to switch states is decided in ColorUtils.
        int frontColorAlpha = ColorUtils.getAlphaColor(frontColor, 0x3D);

        switchButton.setBackColor(ColorUtils.generateSwitchColorStateList(frontColorAlpha, backColor));
        switchButton.setThumbColor(ColorUtils.generateSwitchColorStateList(frontColor, thumbColor));
        switchButton.setThumbPaddingIfDrawColor(thumbPadding, thumbPadding, thumbPadding, thumbPadding);
    }
}
