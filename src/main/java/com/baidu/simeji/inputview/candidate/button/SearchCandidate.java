/*
 * Search button on the candidate bar: it supplies a theme-aware icon and, when tapped, sends a key
 * code pair to the keyboard, first showing a GDPR consent dialog if sharing is not enabled.
 * Outside mode 0 a tap sends a different code pair instead, and on a shifted screen it dismisses
 * the controller's plutusHelper and resets the view type rather than searching. isEnabled caches
 * the theme manager's search-icon flag once that flag turns true.
 */
package com.baidu.simeji.inputview.candidate.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.gdpr.GdprDialog;
import com.baidu.alredor.gdpr.ShareStatus;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.zalbetia.R;

public final class SearchCandidate extends AbstractCandidateItem {
    public boolean enabled;

    public SearchCandidate() {
        setKey("candidate_search");
    }

    @Override
    public boolean shouldShow(Context context) {
        return false;
    }

    @Override
    public Drawable getIcon(Context context) {
        if (DisplayUtils.isLargeScreen()) {
            return context.getResources().getDrawable(R.drawable.icn_pad_search);
        } else {
            return context.getResources().getDrawable(R.drawable.icn_search);
        }
    }

    @Override
    public Drawable getDrawable2(ThemeApi theme, Context context, String colorKey) {
        // A null theme falls back to the current theme, which can itself be null; in that case the
        // plain bundled icon is returned.
        if (theme == null) {
            theme = ThemeManager2.getInstance().currentTheme;
        }

        Drawable d = null;
        if (theme != null) {
            d = theme.getDrawable("candidate", "candidate_icon_search");
        }
        // Second choice: the bundled icon tinted with the theme's color state list for colorKey,
        // with state-driven tint changes governed by stateChangeDisabled.
        if (d == null && theme != null) {
            ColorStateList colorStateList = theme.getColorStateList("candidate", colorKey);
            if (colorStateList != null) {
                d = new ColorFilterStateListDrawable(getIcon(context), colorStateList);
                ((ColorFilterStateListDrawable) d).setStateChangeDisable(stateChangeDisabled);
            }
        }
        if (d == null) {
            d = getIcon(context);
        } else {
            // Only a theme or tinted drawable is scaled, and only on large screens with a
            // non-SkinTheme theme; for example, an intrinsic height of 48 becomes (int)(48 * 1.6)
            // = 76, used for both width and height. A zero height is left unscaled.
            if (DisplayUtils.isLargeScreen() && !(theme instanceof SkinTheme)) {
                int height = d.getIntrinsicHeight();
                if (height != 0) {
                    height = (int) (height * 1.6f);
                    d = ViewUtils.scaleDrawable(d, height, height);
                }
            }
        }
        return d;
    }

    @Override
    public void execute(View view, Keyboard2 keyboard) {
        if (!InputViewSwitcher.getInstance().isModeActive(0)) {
            keyboard.onCodeInput(-16, -1, -1, false);
            keyboard.onKeyReleased(-16, false);
            return;
        }

        if (ScreenOffsetHelper.isScreenOffset()) {
            if (InputViewSwitcher.getInstance().candidateController != null) {
                InputViewSwitcher.getInstance().candidateController.plutusHelper.dismiss();
            }
            InputViewSwitcher.getInstance().setViewType(0, true);
            return;
        }

        // The base execute runs before consent is checked, so it runs whether or not the user
        // later agrees.
        super.execute(view, keyboard);
        // 未同意分享时先弹出 GDPR 弹窗
        if (ShareStatus.isShareEnabled()) {
            sendSearchKeys(keyboard);
        } else {
            AlredorIME ime = InputViewSwitcher.getInstance().ime;
            if (ime != null && ime.keyboardDialogManager != null) {
                // The search codes are sent only from onAgree; if the IME or its dialog manager is
                // null, no dialog is shown and nothing is sent.
                GdprDialog gdprDialog = new GdprDialog(ime, new GdprDialog.OnAgreeListener() {
                    @Override
                    public void onAgree() {
                        sendSearchKeys(keyboard);
                    }
                }, GdprDialog.searchIconKey);
                ime.keyboardDialogManager.showDialog(gdprDialog);
            }
        }
    }

    /**
     * Static so that the consent callback can reuse it; it records the statistic and then sends
     * the press and the release for the same code.
     */
    static void sendSearchKeys(Keyboard2 keyboard) {
        StatisticUtil.recordId(100706);
        keyboard.onCodeInput(-45, 0, 0, false);
        keyboard.onKeyReleased(-45, false);
    }

    public boolean isEnabled() {
        // Once the flag is true it stays true; while it is false, each call queries ThemeManager2
        // again.
        if (!enabled) {
            enabled = ThemeManager2.hasSearchIcon();
        }

        return enabled;
    }
}
