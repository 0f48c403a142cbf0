/*
 * Offers to update the current APK theme from the store, but only when that theme's package is the
 * one given to setPackageName. getDialog builds the prompt only in that case, attaches it to the
 * keyboard window and stores the show time per package. The OK and cancel buttons both route to
 * onClick, where OK opens the store page through jumpToGP. setPackageName has to come before
 * getDialog, since both getDialog and jumpToGP compare the current theme against mPkgName.
 */
package com.baidu.simeji.widget.keyboardialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.simeji.App;
import com.baidu.simeji.base.DialogBuilder;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.theme.ApkTheme;
import com.baidu.alredor.theme.SkinTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.DebugLog;
import com.zalbetia.R;
import com.baidu.alredor.widget.keyboardialog.KeyboardDialogImp;

public class VoiceUpdateApkThemeDialog extends KeyboardDialogImp implements View.OnClickListener {
    private static final String TAG = "VoiceUpdateApkThemeDialog";
    /**
     * Package the prompt is about. It is compared with the current theme in getDialog and
     * jumpToGP, and it is appended to the preference key for the show time.
     */
    private String mPkgName;

    public VoiceUpdateApkThemeDialog() {
        // Counted on each construction, which can be more often than a dialog is shown, since
        // getDialog may return null.
        StatisticUtil.recordId(100400);
    }

    @Override
    public Dialog getDialog() {
        ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
        // Only an ApkTheme whose package equals mPkgName gets a prompt; for any other theme the
        // method falls through and returns null.
        if(themeApi instanceof ApkTheme && TextUtils.equals(((ApkTheme)themeApi).packageName, mPkgName)) {
            DialogBuilder builder = new DialogBuilder(App.getInstance());
            DialogBuilder messageBuilder = builder.setTitle(R.string.voice_update_dialog_title)
                    .setMessage(R.string.voice_update_dialog_message);
            messageBuilder.cancelText = messageBuilder.context.getResources().getString(R.string.dialog_button_update_later);
            DialogBuilder okBuilder = messageBuilder.setOkText(R.string.dialog_button_update_skin);
            // Both buttons share this object as their listener, so onClick tells them apart by
            // view id.
            okBuilder.okListener = this;
            okBuilder.cancelListener = this;

            Dialog dialog = builder.create();
            // The dialog is not cancelable, yet the key listener still dismisses it on back; any
            // other key is returned unhandled.
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            Window window = dialog.getWindow();
            // A missing window or keyboard view yields null, and then no show time is saved.
            if (window == null) return null;
            WindowManager.LayoutParams params = window.getAttributes();
            View inputView = InputViewSwitcher.getInstance().inputView;
            if (inputView == null) return null;
            // Attaching to the keyboard view's token with the attached-dialog type puts the prompt
            // over the keyboard window. The flags keep key focus off it.
            params.token = inputView.getWindowToken();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(params);
            int realFlags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            window.addFlags(realFlags);
            // Saved only after the dialog is fully set up. The key is the fixed prefix plus the
            // package name, so each theme package keeps its own last-shown time.
            AlredorPreference.saveLongPreference(App.getInstance(), "key_theme_voice_update_dialog_last_time" + mPkgName,  System.currentTimeMillis());
            return dialog;
        }
        return null;
    }

    @Override
    public int getPriority() {
        return 6;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ok:
                StatisticUtil.recordId(100401);
                jumpToGP();
                break;
            // Cancel only records a statistic.
            case R.id.dialog_cancel:
                StatisticUtil.recordId(100402);
                break;
            default:
                break;
        }
    }

    private void jumpToGP() {
        ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
        // Re-checks the theme at click time. It returns unless the current theme is an ApkTheme
        // but not a SkinTheme, its package equals mPkgName, and that package is non-empty.
        if (!(themeApi instanceof ApkTheme) || (themeApi instanceof SkinTheme) || !TextUtils.equals(mPkgName, ((ApkTheme)themeApi).packageName) || TextUtils.isEmpty(((ApkTheme)themeApi).packageName))
            return;
        String param = "id=" + ((ApkTheme)themeApi).packageName;
        Uri uri = Uri.parse("market://details?" + param);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // First tries the market scheme, restricted to the Play Store app. NEW_TASK is needed
        // because the activity is started from the application context.
        goToMarket.setPackage("com.android.vending");
        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager manager = App.getInstance().getPackageManager();
        if (goToMarket.resolveActivity(manager) != null) {
            App.getInstance().startActivity(goToMarket);
        } else {
            // Fallback: the same id query over https, with the package restriction removed so any
            // handler can open it. If nothing resolves this either, the click has no effect.
            uri = Uri.parse("https://play.google.com/store/apps/details?"+param);
            goToMarket.setData(uri);
            goToMarket.setPackage(null);
            if (goToMarket.resolveActivity(manager) != null) {
                App.getInstance().startActivity(goToMarket);
            }
        }
    }

    public void setPackageName(String pkgName) {
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "setPackageName: " + pkgName);
        }
        mPkgName = pkgName;
    }
}
