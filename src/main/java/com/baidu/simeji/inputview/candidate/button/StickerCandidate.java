/*
 * Sticker button on the candidate bar: it supplies a theme-aware icon, sets badgeCount according
 * to whether the theme has its own sticker icon, and on tap sends two key code pairs to the
 * keyboard after the base execute. It is shown only while its red point is visible and the screen
 * is not shifted. On a shifted screen a tap dismisses the controller's plutusHelper and resets the
 * view type instead.
 */
package com.baidu.simeji.inputview.candidate.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.zalbetia.R;

public final class StickerCandidate extends AbstractCandidateItem {

    public StickerCandidate() {
        setKey("candidate_sticker");
    }

    @Override
    public boolean shouldShow(Context context) {
        return RedPointManager.getInstance().isRedPointVisible(context, getKey()) && !ScreenOffsetHelper.isScreenOffset();
    }

    @Override
    public Drawable getIcon(Context context) {
        if (DisplayUtils.isLargeScreen()) {
            return context.getResources().getDrawable(R.drawable.icn_pad_sticker);
        } else {
            return context.getResources().getDrawable(R.drawable.icn_sticker);
        }
    }

    @Override
    public Drawable getDrawable2(ThemeApi theme, Context context, String colorKey) {
        if (theme == null) {
            theme = ThemeManager2.getInstance().currentTheme;
        }

        Drawable d = null;
        if (theme != null) {
            d = theme.getDrawable("candidate", "candidate_icon_sticker");
        }
        // badgeCount depends only on whether the theme has a dedicated sticker drawable: 10 dp
        // converted to pixels if it does, otherwise the candidate_item_padding dimension truncated
        // to int. It is set before the tinted fallback, so a tinted icon gets the padding value.
        badgeCount = d != null ? DisplayUtils.dipToPx(context, 10f) : (int) context.getResources().getDimension(R.dimen.candidate_item_padding);

        if (d == null && theme != null) {
            ColorStateList colorStateList = theme.getColorStateList("candidate", colorKey);
            if (colorStateList != null) {
                // The bundled icon is tinted with the theme's colors for colorKey; tint changes on
                // state follow stateChangeDisabled.
                d = new ColorFilterStateListDrawable(getIcon(context), colorStateList);
                ((ColorFilterStateListDrawable) d).setStateChangeDisable(stateChangeDisabled);
            }
        }
        if (d == null) {
            d = getIcon(context);
        } else {
            // Any drawable other than the plain icon is scaled on large screens outside SkinTheme;
            // for example, a height of 30 becomes (int)(30 * 1.6) = 48 for both sides, and a zero
            // height is left as is.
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
        // Outside mode 0 only the first code pair is sent; no statistic is recorded and the base
        // execute does not run.
        if (!InputViewSwitcher.getInstance().isModeActive(0)) {
            keyboard.onCodeInput(-16, -1, -1, false);
            keyboard.onKeyReleased(-16, false);
            return;
        }

        if (ScreenOffsetHelper.isScreenOffset()) {
            InputViewSwitcher.getInstance().candidateController.plutusHelper.dismiss();
            InputViewSwitcher.getInstance().setViewType(0, true);
            return;
        }

        super.execute(view, keyboard);
        StatisticUtil.recordId(100022);
        // The same pair sent outside mode 0 goes first, followed by the sticker pair, each as a
        // press then a release.
        keyboard.onCodeInput(-16, -1, -1, false);
        keyboard.onKeyReleased(-16, false);
        keyboard.onCodeInput(-28, 0, 0, false);
        keyboard.onKeyReleased(-28, false);
    }
}
