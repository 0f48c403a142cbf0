/*
 * A candidate-bar button that resolves a theme icon and turns a press into keyboard codes.
 * getDrawable2 tries the theme's drawable first, then the built-in icon tinted with the theme
 * color list, then the plain built-in icon. execute sends only code -16 when mode 0 is inactive;
 * otherwise it runs the base badge step, records a statistic and sends -16 and then -34, each as a
 * press followed by a release.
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
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.zalbetia.R;

public final class CursorCandidateItem extends AbstractCandidateItem {

    @Override
    public Drawable getIcon(Context context) {
        // Large screens get the pad variant of the icon.
        if (DisplayUtils.isLargeScreen()) {
            return context.getResources().getDrawable(R.drawable.icn_pad_cursor);
        }
        return context.getResources().getDrawable(R.drawable.icn_cursor);
    }

    @Override
    public Drawable getDrawable2(ThemeApi theme, Context context, String colorKey) {
        // Falls back to the global current theme, which may also be null, so every theme use below
        // is guarded.
        if (theme == null) {
            theme = ThemeManager2.getInstance().currentTheme;
        }

        Drawable drawable = null;
        if (theme != null) {
            drawable = theme.getDrawable("candidate", "candidate_icon_move");
        }
        // Second choice: the built-in icon tinted with the theme's candidate color list for
        // colorKey, passing stateChangeDisabled on.
        if (drawable == null && theme != null) {
            ColorStateList list = theme.getColorStateList("candidate", colorKey);
            if (list != null) {
                drawable = new ColorFilterStateListDrawable(getIcon(context), list);
                ((ColorFilterStateListDrawable) drawable).setStateChangeDisable(stateChangeDisabled);
            }
        }

        // The plain built-in fallback is not scaled; on a large screen it is already the pad
        // variant.
        if (drawable == null) {
            drawable = getIcon(context);
        } else if (DisplayUtils.isLargeScreen() && !(theme instanceof SkinTheme)) {
            // The height is used for both sides, so the result is square; a height of 0 skips
            // scaling. Example: 30 gives (int)(30 * 1.6) = 48, so 48x48.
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
        // Early path that sends only -16 and does no badge or statistic work.
        if (!InputViewSwitcher.getInstance().isModeActive(0)) {
            currentKeyboard.onCodeInput(-16, -1, -1, false);
            currentKeyboard.onKeyReleased(-16, false);
            return;
        }

        // Runs before the key codes, so the badge is cleared before the keyboard reacts.
        super.execute(view, currentKeyboard);

        StatisticUtil.recordId(100168);
        currentKeyboard.onCodeInput(-16, -1, -1, false);
        currentKeyboard.onKeyReleased(-16, false);
        currentKeyboard.onCodeInput(-34, 0, 0, false);
        currentKeyboard.onKeyReleased(-34, false);
    }
}
