/*
 * A candidate-bar button with the key "candidate_settings", using the theme's
 * "candidate_icon_down" drawable and the hide icons in the same three-step icon lookup. execute
 * always runs the base badge step, records a statistic and sends code -22 as a press and a
 * release. Unlike the cursor and mushroom buttons, it has no mode 0 check.
 */
package com.baidu.simeji.inputview.candidate.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.zalbetia.R;

public final class SettingsCandidateItem extends AbstractCandidateItem {

    public SettingsCandidateItem() {
        setKey("candidate_settings");
    }

    @Override
    public Drawable getIcon(Context context) {
        // Large screens get the pad variant of the icon.
        if (DisplayUtils.isLargeScreen()) {
            return context.getResources().getDrawable(R.drawable.icn_pad_hide);
        }
        return context.getResources().getDrawable(R.drawable.icn_hide);
    }

    @Override
    public Drawable getDrawable2(ThemeApi theme, Context context, String colorKey) {
        // Null falls back to the global theme, which can itself be null.
        if (theme == null) {
            theme = ThemeManager2.getInstance().currentTheme;
        }

        Drawable drawable = null;
        if (theme != null) {
            drawable = theme.getDrawable("candidate", "candidate_icon_down");
        }
        // Tinted built-in icon, used only without a theme drawable but with a color list.
        if (drawable == null && theme != null) {
            ColorStateList list = theme.getColorStateList("candidate", colorKey);
            if (list != null) {
                drawable = new ColorFilterStateListDrawable(getIcon(context), list);
                ((ColorFilterStateListDrawable) drawable).setStateChangeDisable(stateChangeDisabled);
            }
        }

        if (drawable == null) {
            drawable = getIcon(context);
        } else if (DisplayUtils.isLargeScreen() && !(theme instanceof SkinTheme)) {
            // Square scale from the height on large non-skin themes. Example: 20 gives (int)(20 *
            // 1.6) = 32, so 32x32; 0 skips scaling.
            int intrinsicWidth = drawable.getIntrinsicHeight();
            if (intrinsicWidth != 0) {
                int newWidth = (int) (intrinsicWidth * 1.6F);
                drawable = ViewUtils.scaleDrawable(drawable, newWidth, newWidth);
            }
        }

        return drawable;
    }

    @Override
    public void execute(View view, Keyboard2 currentKeyboard) {
        // The badge step runs first, then the statistic and key code.
        super.execute(view, currentKeyboard);

        StatisticUtil.recordId(100103);
        currentKeyboard.onCodeInput(-22, 0, 0, false);
        currentKeyboard.onKeyReleased(-22, false);
    }
}
