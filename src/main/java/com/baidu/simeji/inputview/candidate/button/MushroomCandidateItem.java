/*
 * A candidate-bar button with the fixed key "candidate_mushroom", using the same three-step icon
 * lookup as the other buttons with the theme's "candidate_icon_setting" and the menu icons.
 * execute has three paths. When mode 0 is inactive it sends only code -16. Otherwise it clears the
 * badge with the application context, then, if the screen is offset, dismisses plutusHelper and
 * sets view type 0. In the remaining case it runs the base step, blanks a red-point preference,
 * records statistics and sends -16 and then -20.
 */
package com.baidu.simeji.inputview.candidate.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.App;
import com.baidu.alredor.common.redpoint.RedPointManager;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.upgrade.UpgradeManager;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.zalbetia.R;

public final class MushroomCandidateItem extends AbstractCandidateItem {

    public MushroomCandidateItem() {
        // The fixed key ties getKey to the badge and preference names used in execute.
        setKey("candidate_mushroom");
    }

    @Override
    public Drawable getIcon(Context context) {
        // Large screens get the pad variant of the icon.
        if (DisplayUtils.isLargeScreen()) {
            return context.getResources().getDrawable(R.drawable.icn_pad_menu);
        }
        return context.getResources().getDrawable(R.drawable.icn_menu);
    }

    @Override
    public Drawable getDrawable2(ThemeApi theme, Context context, String colorKey) {
        // Falls back to the global theme, which can still be null, so later theme calls are
        // guarded.
        if (theme == null) {
            theme = ThemeManager2.getInstance().currentTheme;
        }

        Drawable drawable = null;
        if (theme != null) {
            drawable = theme.getDrawable("candidate", "candidate_icon_setting");
        }
        // Tinted built-in icon used only when the theme has no drawable of its own but does have a
        // color list.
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
            // Square scale from the height on large non-skin themes. Example: 25 gives (int)(25 *
            // 1.6) = 40, so 40x40.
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
        if (!InputViewSwitcher.getInstance().isModeActive(0)) {
            currentKeyboard.onCodeInput(-16, -1, -1, false);
            currentKeyboard.onKeyReleased(-16, false);
            return;
        }

        // Uses the application context, not the view's, for the badge calls.
        Context context = App.getInstance();

        RedPointManager manager = RedPointManager.getInstance();
        // Because the badge is already cleared here, super.execute below finds shouldShow false
        // and skips its own statistic and redraw.
        if (manager.isRedPointVisible(context, "candidate_mushroom")) {
            manager.clearRedPoint(context, "candidate_mushroom");
        }

        // The screen-offset path dismisses plutusHelper and switches to view type 0. It
        // sends no key codes, records no statistics and writes no preference.
        if (ScreenOffsetHelper.isScreenOffset()) {
            InputViewSwitcher.getInstance().candidateController.plutusHelper.dismiss();
            InputViewSwitcher.getInstance()
                    .setViewType(0, true);
            return;
        }

        // Reached only when the screen is not offset.
        super.execute(view, currentKeyboard);

        // Written to an empty string through the multi-process preference, keyed by the input
        // method service.
        AlredorMultiProcessPreference.saveStringPreference(InputViewSwitcher.getInstance().ime,
                "red_point_candidate_mushroom", "");

        StatisticUtil.recordId(100167);
        currentKeyboard.onCodeInput(-16, -1, -1, false);
        currentKeyboard.onKeyReleased(-16, false);
        currentKeyboard.onCodeInput(-20, 0, 0, false);
        currentKeyboard.onKeyReleased(-20, false);
        // The extra statistic is recorded only when an upgrade is available, after the key codes
        // are sent.
        if (UpgradeManager.getInstance().hasUpgrade()) {
            StatisticUtil.recordId(101319);
        }
    }

    @Override
    public boolean shouldShow(Context context) {
        // Same check as the base, on the fixed key from the constructor.
        return RedPointManager.getInstance().isRedPointVisible(context, getKey());
    }
}
