/*
 * Builds a full-screen dialog over the keyboard that asks whether to switch back to the language
 * of the saved system locale. getDialog creates the window and keeps a weak reference to it. The
 * back key, the root view and both buttons all dismiss through that reference. onClick restores
 * the locale subtype only for the OK button and records which choice was made.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.LocaleUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

public class LocaleChangedDialog extends KeyboardDialogImp implements View.OnClickListener {
    private Context mContext;
    /**
     * Weak so this object does not keep a dismissed dialog alive. It stays null until getDialog
     * runs, which is why every dismiss path checks it first.
     */
    private WeakReference<Dialog> mDialogRef;

    public LocaleChangedDialog(Context context) {
        this.mContext = context;
    }

    @Override
    public Dialog getDialog() {
        Dialog dialog = new Dialog(this.mContext, R.style.dialogNoTitleDim) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                // The guard skips the extra dismiss when the reference is unset or already
                // cleared.
                if (LocaleChangedDialog.this.mDialogRef != null && LocaleChangedDialog.this.mDialogRef.get() != null) {
                    LocaleChangedDialog.this.mDialogRef.get().dismiss();
                }
            }
        };
        View view = View.inflate(this.mContext, R.layout.popup_locale_changed, null);
        // Fills the parent and centres the inflated content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        // The root id is not matched by onClick's switch, so a tap there falls through to the
        // plain dismiss and records no choice.
        view.findViewById(R.id.root).setOnClickListener(this);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_ok).setOnClickListener(this);

        // The saved locale string defaults to null when absent. It is turned into a Locale and
        // then the matching subtype, and only that subtype's language part is kept for display.
        String systemLocaleName = SubtypeManager.getSubtypeLanguagePart(SubtypeManager.findSubtypeForLocale(
                LocaleUtils.toLocale(AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_system_locale", null))));

        // The content string resource is a format pattern whose placeholder receives that language
        // name.
        SpannableString spannableContent = new SpannableString(String.format(this.mContext.getString(R.string.locale_changed_content), systemLocaleName));
        ((TextView) view.findViewById(R.id.content)).setText(spannableContent);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // Stored before the keyboard check below, so the reference is set even when null is
        // returned.
        this.mDialogRef = new WeakReference<>(dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // The window is attached to the keyboard view's window token. Without a keyboard view
        // there is nothing to attach to, so null is returned instead of a dialog.
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        if (inputView == null) {
            return null;
        }
        attr.token = inputView.getWindowToken();
        attr.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(attr);
        // A not-focusable window never takes key input focus away from the text field underneath.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Reached only when a dialog is returned, so the show is recorded once per built dialog.
        StatisticUtil.recordId(100501);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only OK changes the subtype. OK and cancel record true or false under the same id, and
        // every path then dismisses.
        switch (v.getId()) {
            case R.id.dialog_ok:
                SubtypeManager.restoreLocaleSubtype();
                StatisticUtil.recordValue(100502, "true");
                break;
            case R.id.dialog_cancel:
                StatisticUtil.recordValue(100502, "false");
                break;
        }
        if (mDialogRef != null && mDialogRef.get() != null) {
            mDialogRef.get().dismiss();
        }
    }

    @Override
    public int getPriority() {
        return KeyboardDialogManager.Priority.LOCALE_CHANGED;
    }
}
