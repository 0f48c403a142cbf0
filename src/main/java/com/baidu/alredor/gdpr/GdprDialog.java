/*
 * Builds the privacy-consent dialog, shown either over the keyboard or inside an ordinary window,
 * depending on the context it is given. ContentView inflates the text and the two buttons, turns
 * the policy phrase in the text into a link to the privacy screen, and handles the user's choice.
 * Agreeing calls the listener, saves the share status and closes the dialog; declining shows a
 * toast and closes it. The back handler, both buttons and the link all reach the dialog through
 * the shared soft reference, which getDialog fills. Each show and each button press records a
 * statistic tagged with the source string.
 */
package com.baidu.alredor.gdpr;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.settings.PrivacyActivity;
import com.baidu.simeji.util.AreaUtils;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.widget.keyboardialog.KeyboardDialogImp;
import com.zalbetia.R;

import java.lang.ref.SoftReference;

public final class GdprDialog extends KeyboardDialogImp {
    /**
     * Tag sent with every statistic this dialog records, so events can be told apart by the place
     * the dialog was opened from.
     */
    private String source;
    private Context context;
    private OnAgreeListener listener;
    /**
     * Refers to the dialog most recently built by getDialog. Every dismiss path checks both the
     * reference and its target for null, since the dialog may not be built yet or may have been
     * collected.
     */
    private SoftReference<Dialog> dialogRef;

    public GdprDialog(Context context, OnAgreeListener listener, String from) {
        this.context = context;
        this.listener = listener;
        this.source = from;
    }

    @Override
    public final Dialog getDialog() {
        // The content view is built before the context check below, so it is simply discarded when
        // that check returns null.
        ContentView contentView = new ContentView(context);
        Dialog dialog = new Dialog(context, R.style.dialogNoTitleDialogSessionLog) {
            @Override
            public final void onBackPressed() {
                super.onBackPressed();
                if (dialogRef != null && dialogRef.get() != null) {
                    dialogRef.get().dismiss();
                }
            }

            @Override
            public final void show() {
                super.show();
                StatisticUtil.recordValue(200547, GdprDialog.this.source);
                if (listener != null) {
                    OnAgreeListener agreeListener = listener;
                }
            }
        };
        // Each call replaces this reference, so later dismiss calls act on the newest dialog.
        dialogRef = new SoftReference<>(dialog);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Inside the input method service there is no activity window, so the dialog borrows the
        // keyboard view's window token. Without an input view there is no token to attach to and
        // null is returned, which callers must handle.
        if (context instanceof AlredorIME) {
            InputView inputView = InputViewSwitcher.getInstance().inputView;
            if (inputView != null) {
                params.token = inputView.getWindowToken();
            } else {
                return null;
            }
        }
        // Attached as a sub-window of the token's window and stretched to fill it in both
        // directions.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        // FLAG_NOT_FOCUSABLE keeps the dialog from taking key input focus, so the editor being
        // typed into keeps it, while touches on the buttons still arrive.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        return dialog;
    }

    @Override
    public final int getPriority() {
        return 0;
    }

    public static String translateKey = "translate";
    public static String searchIconKey = "search_icon";
    public static String searchWebKey = "search_web";
    public static String smartReplayKey = "smartReplay";
    public static String voiceIconKey = "voice_icon";
    public static String voiceLongKey = "voice_long";
    public static String loginKey = "login";

    /**
     * Notified only when the agree button is pressed, before the share status is saved and the
     * dialog closes.
     */
    public interface OnAgreeListener {

        void onAgree();
    }

    /**
     * Dialog body; its click handling uses the outer dialog's listener, source and dialog
     * reference.
     */
    final class ContentView extends FrameLayout implements View.OnClickListener {
        private Context context;

        public ContentView(Context context) {
            super(context);
            this.context = context;
            View view = LayoutInflater.from(context).inflate(R.layout.gdpr_dialog_continue, this);
            view.findViewById(R.id.gdprBtnYes).setOnClickListener(this);
            // The buttons are wired before the text is styled, so they still work when the styling
            // below returns early.
            view.findViewById(R.id.gdprBtnNo).setOnClickListener(this);

            TextView gdprTvContent = view.findViewById(R.id.gdprTvContent);
            String policyPhrase = context.getString(R.string.gdpr_agreement_policy);
            String content = context.getString(R.string.gdpr_dialog_continue_content);
            int index = content.indexOf(policyPhrase);
            // When the translated content does not contain the policy phrase verbatim, a statistic
            // with the device's country is recorded and the text keeps its layout default, with no
            // link.
            if (index == -1) {
                StatisticUtil.recordValue(200559, "GdprDialogContinue | " + AreaUtils.getAreaCountry());
                return;
            }
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            // The span covers exactly the phrase: a phrase found at index 20 with length 14 makes
            // characters 20 up to 34 clickable.
            style.setSpan(new LinkSpan("https://www.privacy-site.example/page/privacy/partner/privacy.html"), index, index + policyPhrase.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan fSpan = new ForegroundColorSpan(Color.parseColor("#d6000000"));
            // A fixed color over the whole text, the linked phrase included.
            style.setSpan(fSpan, 0, style.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The medium font family from resources, applied to the phrase only.
            TypefaceSpan boldSpan = new TypefaceSpan(context.getString(R.string.default_font_medium));
            style.setSpan(boldSpan, index, index + policyPhrase.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            gdprTvContent.setText(style);
            // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the
            // phrase would not react.
            gdprTvContent.setMovementMethod(LinkMovementMethod.getInstance());
            gdprTvContent.setText(style);
        }

        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.gdprBtnYes:
                    StatisticUtil.recordValue(200548, GdprDialog.this.source);
                    if (listener != null) {
                        // The listener hears about the agreement before the share status is saved.
                        listener.onAgree();
                    }
                    // 开启隐私状态保存
                    ShareStatus.enableShareStatus();
                    if (dialogRef != null && dialogRef.get() != null) {
                        dialogRef.get().dismiss();
                    }
                    break;
                case R.id.gdprBtnNo:
                    StatisticUtil.recordValue(200549, GdprDialog.this.source);
                    if (listener != null) {
                        OnAgreeListener agreeListener = listener;
                    }
                    // Declining leaves the share status untouched and only tells the user with a
                    // short toast.
                    ToastManager.getInstance().showToast(R.string.gdpr_reject_agreement_toast, Toast.LENGTH_SHORT);
                    if (dialogRef != null && dialogRef.get() != null) {
                        dialogRef.get().dismiss();
                    }
                    break;
            }
        }

        final class LinkSpan extends ClickableSpan {

            private String url;

            public LinkSpan(String url) {
                this.url = url;
            }

            @Override
            public final void onClick(View widget) {
                // Opens the privacy settings screen through its clear-top start, then closes the
                // dialog so it does not stay on top.
                PrivacyActivity.startClearTop(getContext());
                if (dialogRef != null && dialogRef.get() != null) {
                    dialogRef.get().dismiss();
                }
            }
        }
    }
}
