/*
 * Shows the privacy-consent dialog over the keyboard and records how the user responds. getDialog
 * wraps a PopupGdprAgreement view in a Dialog whose show() increments a stored display count and
 * whose back key closes it, then attaches the window to the input view's token. Inside the view,
 * the policy text gets clickable spans on the privacy-policy and terms phrases; tapping one
 * decrements the count, opens the page and closes the dialog. The agree button enables sharing and
 * stores consent before closing, while the close button only closes. Every close goes through
 * close(), which reaches the dialog through a soft reference.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.gdpr.ShareStatus;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.settings.PrivacyActivity;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.util.UrlUtils;
import com.baidu.simeji.util.AreaUtils;
import com.zalbetia.R;

import java.lang.ref.SoftReference;

/**
 * 隐私政策同意弹窗
 */
public class GdprDialog extends KeyboardDialogImp {

    private Context mContext;
    /**
     * Reassigned on each getDialog call, so close() dismisses only the most recently built dialog.
     */
    private SoftReference<Dialog> mDialogRef;

    public GdprDialog(Context context) {
        this.mContext = context;
    }

    @Override
    public Dialog getDialog() {
        PopupGdprAgreement viewContent = new PopupGdprAgreement(mContext);
        // Anonymous subclass ties the dialog's lifecycle to the stored counters and to close().
        Dialog dialog = new Dialog(this.mContext, R.style.dialogNoTitleDialogSessionLog) {
            @Override
            public void onBackPressed() {
                // The default back handling runs first, then close() dismisses through the shared
                // reference.
                super.onBackPressed();
                close();
            }

            @Override
            public void show() {
                super.show();
                StatisticUtil.recordId(100769);
                // The count starts at 0 when unset, so the first display stores 1; it is lowered
                // again only when a policy link is tapped.
                int showCount = AlredorMultiProcessPreference.getIntPreference(getContext(), "gdpr_show_dialog_count", 0);
                showCount += 1;
                AlredorMultiProcessPreference.saveIntPreference(getContext(), "gdpr_show_dialog_count", showCount);
            }
        };
        // Stored before any button can be pressed, so close() can always find this dialog once it
        // is showing.
        mDialogRef = new SoftReference<>(dialog);
        dialog.setContentView(viewContent);
        // Touches outside do not close it; only the buttons, the links or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        InputView inputView = InputViewSwitcher.getInstance().inputView;
        // Returns null when there is no input view whose token could host the window; callers must
        // check.
        if (inputView == null) {
            return null;
        }
        // Attaching to the input view's window token and using the attached-dialog type lets the
        // dialog appear above the keyboard.
        lp.token = inputView.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        // The window does not take key focus, while ALT_FOCUSABLE_IM makes it behave as one that
        // interacts with the input method.
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
        return dialog;
    }

    /**
     * Does nothing if no dialog was built yet or the referent has been reclaimed.
     */
    private void close() {
        if (mDialogRef != null && mDialogRef.get() != null) {
            mDialogRef.get().dismiss();
        }
    }

    @Override
    public int getPriority() {
        return KeyboardDialogManager.Priority.GDPR_DIALOG;
    }

    /*隐私授权弹窗*/
    class PopupGdprAgreement extends FrameLayout implements View.OnClickListener {

        /**
         * The view's own context, used for the consent preference; it shadows the outer class's
         * field.
         */
        private Context mContext;

        public PopupGdprAgreement(Context context) {
            super(context);
            mContext = context;
            initView(context);
        }

        /**
         * Inflates into this FrameLayout and wires both buttons to onClick below; the link spans
         * are added only when both phrases occur in the content string.
         */
        private void initView(Context context) {
            LayoutInflater.from(context).inflate(R.layout.gdpr_dialog_agreement, this);
            findViewById(R.id.gdprBtnClose).setOnClickListener(this);
            findViewById(R.id.gdprBtnAgree).setOnClickListener(this);
            TextView policyView = (TextView) findViewById(R.id.gdprTvPolicy);
            String text = context.getString(R.string.gdpr_agreement_content_2);

            String privacyPolicy = context.getString(R.string.gdpr_agreement_privacy_policy);
            String agreement = context.getString(R.string.gdpr_agreement_terms);

            // indexOf finds only the first occurrence, so if a phrase appears twice only the first
            // becomes a link.
            int privacyPolicyIndex = text.indexOf(privacyPolicy);
            int agreementIndex = text.indexOf(agreement);
            // If either phrase is missing from the localized content, a statistic tagged with the
            // area country is recorded and the text keeps its layout default, with no links or
            // styling.
            if (privacyPolicyIndex == -1) {
                StatisticUtil.recordValue(200559, "GdprDialog | " + AreaUtils.getAreaCountry());
                return;
            }
            if (agreementIndex == -1) {
                StatisticUtil.recordValue(200560, "GdprDialog | " + AreaUtils.getAreaCountry());
                return;
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            String urlPrivacy = "https://www.app-site.example/page/privacy/partner/privacy.html";
            // Each span covers exactly its phrase, end exclusive: a 14-character phrase found at
            // index 30 spans characters 30 to 44.
            builder.setSpan(new TextClick(urlPrivacy), privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The terms URL template has two positional placeholders and is passed through
            // UrlUtils.formatWebUrl before it is stored in the span.
            String urlArgument = UrlUtils.formatWebUrl("https://www.app-site.example/page/partner/%1$s/%2$s/agreement.html");
            builder.setSpan(new TextClick(urlArgument), agreementIndex, agreementIndex + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new TypefaceSpan(context.getString(R.string.default_font_medium)), agreementIndex, agreementIndex + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new TypefaceSpan(context.getString(R.string.default_font_medium)), privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // One foreground color span covers the whole text, from 0 to its length, including
            // both links.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#d6000000")), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyView.setText(builder);
            // LinkMovementMethod is what routes taps on the ClickableSpans to TextClick.onClick;
            // without it the links do nothing.
            policyView.setMovementMethod(LinkMovementMethod.getInstance());
            policyView.setText(builder);
        }

        @Override
        public void onClick(View v) {
            // Agree falls through into the close case, so it stores consent and then closes.
            switch (v.getId()) {
                case R.id.gdprBtnAgree:
                    // Consent is kept in two places: sharing status is enabled, and a
                    // multi-process flag records the agreement.
                    ShareStatus.enableShareStatus();
                    AlredorMultiProcessPreference.saveBooleanPreference(mContext, "key_use_had_agree_privacy", true);
                    StatisticUtil.recordId(100770);
                    // 同意后同样关闭弹窗
                case R.id.gdprBtnClose:
                    close();
                    break;
                default:
                    break;
            }
        }

        /**
         * Span that opens its URL when tapped; each tap also adjusts the stored counters and
         * closes the dialog.
         */
        class TextClick extends ClickableSpan {

            private String mUrl;

            public TextClick(String url) {
                mUrl = url;
            }

            @Override
            public void onClick(View v) {
                // Takes back the increment made in show(), clamped at 0: a count of 3 becomes 2,
                // and a missing or zero count stays 0.
                int showCount = AlredorMultiProcessPreference.getIntPreference(getContext(), "gdpr_show_dialog_count", 0);
                showCount -= 1;
                if (showCount < 0) {
                    showCount = 0;
                }
                AlredorMultiProcessPreference.saveIntPreference(getContext(), "gdpr_show_dialog_count", showCount);
                // Records that the user opened one of the linked pages.
                AlredorMultiProcessPreference.saveBooleanPreference(getContext(), "gdpr_dialog_click_detail", true);
                // The privacy link is recognised by comparing with the same literal used when
                // building it and opens the in-app privacy screen; any other URL goes to an
                // external viewer.
                if ("https://www.app-site.example/page/privacy/partner/privacy.html".equals(mUrl)) {
                    PrivacyActivity.startClearTop(getContext());
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the intent start from a context that may not be an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setData(Uri.parse(UrlUtils.formatWebUrl(mUrl)));
                    // resolveActivity checks that some app can handle the URL; if none can, a
                    // toast is shown instead of calling startActivity.
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    } else {
                        ToastManager.getInstance().showToast(R.string.failed_to_open_the_browser, Toast.LENGTH_SHORT);
                    }
                }

                // Closes in both branches, including when the browser could not be opened.
                close();
            }
        }
    }
}
