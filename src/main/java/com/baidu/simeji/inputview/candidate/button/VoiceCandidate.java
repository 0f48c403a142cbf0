/*
 * Voice button on the candidate bar: it supplies a theme-aware icon and, on an unthrottled tap in
 * mode 0, starts voice input through VoiceSDKManager. When sharing is off and voice is usable, the
 * tap goes through a GDPR consent dialog first. startVoiceInput is the single place that runs the
 * base execute and starts input, whether it is reached directly or from the dialog's agree
 * callback. isVoiceIconAvailable checks a theme's icons without any context.
 */
package com.baidu.simeji.inputview.candidate.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.inputmethod.keyboard.Keyboard2;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.gdpr.GdprDialog;
import com.baidu.alredor.gdpr.ShareStatus;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.ClickThrottle;
import com.baidu.alredor.voice.VoiceSDKManager;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.zalbetia.R;

public final class VoiceCandidate extends AbstractCandidateItem {

    public VoiceCandidate() {
        setKey("candidate_voice");
    }

    @Override
    public Drawable getIcon(Context context) {
        if (DisplayUtils.isLargeScreen()) {
            return context.getResources().getDrawable(R.drawable.icn_pad_voice);
        } else {
            return context.getResources().getDrawable(R.drawable.icn_voice);
        }
    }

    @Override
    public Drawable getDrawable2(ThemeApi theme, Context context, String colorKey) {
        // Fallback order: the theme's voice icon, then the bundled icon tinted with the theme's
        // colorKey colors, then the plain bundled icon; unlike the sticker and theme buttons, no
        // badgeCount is set.
        if (theme == null) {
            theme = ThemeManager2.getInstance().currentTheme;
        }

        Drawable d = null;
        if (theme != null) {
            d = theme.getDrawable("candidate", "candidate_icon_voice");
        }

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
            // Scaling applies only to a theme or tinted drawable on large screens outside
            // SkinTheme; for example, a height of 40 becomes (int)(40 * 1.6) = 64.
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
        // A throttled tap is dropped before anything else, including the mode check and the
        // statistic.
        if (ClickThrottle.isThrottled()) {
            return;
        }

        if (!InputViewSwitcher.getInstance().isModeActive(0)) {
            keyboard.onCodeInput(-16, -1, -1, false);
            keyboard.onKeyReleased(-16, false);
            return;
        }

        StatisticUtil.recordId(100399);
        // Input starts directly when sharing is on and also when canUseVoice is false, so the
        // consent dialog appears only when sharing is off and voice is usable.
        if (ShareStatus.isShareEnabled() || !VoiceSDKManager.getInstance().canUseVoice()) {
            startVoiceInput(view, keyboard);
        } else {
            AlredorIME ime = InputViewSwitcher.getInstance().ime;
            if (ime != null && ime.keyboardDialogManager != null) {
                // If the IME or its dialog manager is null, no dialog is shown and the tap goes no
                // further.
                GdprDialog gdprDialog = new GdprDialog(ime, new GdprDialog.OnAgreeListener() {
                    @Override
                    public void onAgree() {
                        startVoiceInput(view, keyboard);
                    }
                }, GdprDialog.voiceIconKey);
                ime.keyboardDialogManager.showDialog(gdprDialog);
            }
        }
    }

    private void startVoiceInput(View view, Keyboard2 keyboard) {
        // Checked again because onAgree can run after the mode has changed since the tap.
        if (!InputViewSwitcher.getInstance().isModeActive(0)) {
            keyboard.onCodeInput(-16, -1, -1, false);
            keyboard.onKeyReleased(-16, false);
            return;
        }

        StatisticUtil.recordId(100399);
        super.execute(view, keyboard);
        VoiceSDKManager.getInstance().startVoiceInput(false, 0);
    }


    public static boolean isVoiceIconAvailable(ThemeApi theme) {
        if (theme != null) {
            Drawable voiceIcon = theme.getDrawable("candidate", "candidate_icon_voice");
            Drawable down = theme.getDrawable("candidate", "candidate_icon_down");
            // True when the theme has no down icon or does have a voice icon; false when it has a
            // down icon but no voice icon, and also for a null theme.
            return down == null || voiceIcon != null;
        }
        return false;
    }
}
