/*
 * Shows a privacy-agreement panel sized to the keyboard height. Its body text joins five resource
 * strings, with clickable blue privacy-policy and user-agreement links set between grey segments.
 * Agreeing turns on the session-log preference, marks the dialog as confirmed and logs the stored
 * show count plus one; the close icon logs the same count under a different event. Either link
 * records that a link was clicked, then opens the privacy screen or, for the agreement, a browser
 * on a formatted URL, showing a toast when no activity can handle it. Every path ends in dismiss,
 * which calls the listener from setDismissListener.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.settings.PrivacyActivity;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.util.UrlUtils;
import com.zalbetia.R;

public final class PrivacyAgreeDialog extends FrameLayout {
    private TextView contentView;
    private TextView agreeButton;
    private ImageView closeImage;
    private DataCollectionDialog.CloseListener dismissListener;

    public PrivacyAgreeDialog(Context context) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_agree, this);
        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.privacy_agree_container);
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        // The container takes the keyboard height including padding, so the panel matches the
        // keyboard area's height.
        layoutParams.height = KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance());
        relativeLayout.setLayoutParams(layoutParams);

        // 文案分成5段拼接：
        //  [前半段文案][隐私政策][中间文案][用户协议][结束文案]
        String privacyPreStr = context.getResources().getString(R.string.privacy_agree_dialog_content_privacy);
        String privacyLinkStr = context.getResources().getString(R.string.privacy_agree_dialog_policy);// 隐私政策
        String privacyMidStr = context.getResources().getString(R.string.privacy_agree_dialog_content_join);
        String agreementStr = context.getResources().getString(R.string.privacy_agree_dialog_agreement);// 用户协议
        String agreementEndStr = context.getResources().getString(R.string.privacy_agree_dialog_content_end);

        // Segment boundaries are cumulative lengths. E.g. with lengths 10, 4, 3 and 4, the policy
        // link spans 10 to 14, the grey middle 14 to 17 and the agreement link 17 to 21. The
        // ending segment gets no span.
        int preColorEnd = privacyPreStr.length();
        int privacyLinkStrLen = privacyLinkStr.length();
        int midStrLen = privacyMidStr.length();
        int agreeStrLen = agreementStr.length();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(privacyPreStr + privacyLinkStr + privacyMidStr + agreementStr + agreementEndStr);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7A7A7A")),
                0,
                preColorEnd - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each link gets two spans over the same range: a ClickableSpan for taps and a
        // ForegroundColorSpan for the blue color.
        spannableStringBuilder.setSpan(new PolicyLinkSpan(),// 第二段：隐私政策链接
                preColorEnd,
                preColorEnd + privacyLinkStrLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF00ADFF")),
                preColorEnd,
                preColorEnd + privacyLinkStrLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7A7A7A")),
                preColorEnd + privacyLinkStrLen,
                preColorEnd + privacyLinkStrLen + midStrLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableStringBuilder.setSpan(new AgreementLinkSpan(),// 第四段：用户协议链接
                preColorEnd + privacyLinkStrLen + midStrLen,
                preColorEnd + privacyLinkStrLen + midStrLen + agreeStrLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF00ADFF")),
                preColorEnd + privacyLinkStrLen + midStrLen,
                preColorEnd + privacyLinkStrLen + midStrLen + agreeStrLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentView = (TextView) rootView.findViewById(R.id.privacy_content);
        // LinkMovementMethod makes the ClickableSpans respond to taps; without it the links would
        // be drawn but would never fire.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(spannableStringBuilder);

        agreeButton = (TextView) rootView.findViewById(R.id.agree_button);
        agreeButton.setOnClickListener(agreeClickListener);

        closeImage = (ImageView) rootView.findViewById(R.id.close_img);
        closeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored show count plus one is logged. This class only reads that count and
                // does not write it.
                StatisticLogger.logEventValue(200933,
                        AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_privacy_agree_dialog_show_count", 0) + 1);
                dismiss();
            }
        });
    }

    public final void dismiss() {
        if (dismissListener != null) {
            dismissListener.close();
        }
        // Only the agree listener is a field. The close icon's anonymous listener is not cleared,
        // and the button keeps its reference to the agree listener.
        agreeClickListener = null;
    }

    public final void setDismissListener(DataCollectionDialog.CloseListener closeListener) {
        this.dismissListener = closeListener;
    }

    private OnClickListener agreeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Agreeing writes to two stores: session_log_switch in the default preferences, and
            // the confirmation flag in the multi-process preferences.
            PreferenceManager.getDefaultSharedPreferences(App.getInstance()).edit().putBoolean("session_log_switch", true).apply();
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_privacy_agree_dialog_has_confirm", true);
            StatisticLogger.logEventValue(200922,
                    AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_privacy_agree_dialog_show_count", 0) + 1);
            dismiss();
        }
    };

    final class PolicyLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            // The link-click flag is shared with AgreementLinkSpan, while each span logs its own
            // event id.
            PrivacyActivity.startClearTop(getContext());
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_has_clicked_privacy_agree_dialog_link", true);
            StatisticLogger.logEventById(101314);
            dismiss();
        }
    }

    final class AgreementLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setData(Uri.parse(UrlUtils.formatWebUrl("https://www.app.example/page/vendor/%1$s/%2$s/agreement.html")));
            // resolveActivity returns null when no installed activity can handle the view intent,
            // and then a toast is shown instead. The click flag, the event and dismiss follow in
            // either case.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            } else {
                ToastManager.getInstance().showToast(R.string.failed_to_open_the_browser,  Toast.LENGTH_SHORT);
            }
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_has_clicked_privacy_agree_dialog_link", true);
            StatisticLogger.logEventById(101315);
            dismiss();
        }
    }
}
