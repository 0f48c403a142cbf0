/*
 * Presents a prompt about enabling session logs, with the privacy-policy string appended as a blue
 * clickable link that opens the privacy screen. Ok stores the choice as true, turns on both the
 * session-log and word-log switches, marks the dialog as shown and records a statistic with the
 * subtype parameters. Cancel stores the choice as false, turns off only the word log and marks the
 * dialog as shown. The mask, the link, ok and cancel all call dismiss, which notifies the listener
 * from setPopupWindowClose and clears the listener fields.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.settings.PrivacyActivity;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.util.AreaUtils;
import com.zalbetia.R;

/**
 * 功能：打开会话记录
 */
public final class SessionLogPopup extends FrameLayout {
    Context context;
    private View rootView;
    private TextView privacyTextView;
    private TextView okButton;
    private TextView cancelButton;
    private View maskView;
    private SessionLogCloseListener closeListener = null;

    public SessionLogPopup(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.popup_session_log, this);

        String cutStr = context.getResources().getString(R.string.session_privacy_text);
        String policy = context.getResources().getString(R.string.session_privacy_policy);
        SpannableStringBuilder builder = new SpannableStringBuilder(cutStr + policy);

        // The link and blue spans run from the end of the prompt text to the end of the builder,
        // which is exactly the policy string. E.g. lengths 20 and 6 give 20 to 26.
        builder.setSpan(new PrivacyLinkSpan(), cutStr.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The empty check keeps the grey span's end at 0 rather than -1 when the prompt text is
        // empty.
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#8A000000")),
                0,
                TextUtils.isEmpty(cutStr) ? 0 : cutStr.length() - 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF00ADFF")), cutStr.length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyTextView = (TextView) rootView.findViewById(R.id.session_log_privacy);
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setText(builder);

        okButton = (TextView) rootView.findViewById(R.id.session_log_btn_ok);
        okButton.setOnClickListener(okClickListener);

        cancelButton = (TextView) rootView.findViewById(R.id.session_log_btn_cancel);
        cancelButton.setOnClickListener(cancelClickListener);

        maskView = rootView.findViewById(R.id.container_mask);
        // A tap on the mask only dismisses, so neither choice is stored and the shown flag stays
        // unset.
        maskView.setOnClickListener(maskClickListener);
    }

    public final void setPopupWindowClose(SessionLogCloseListener listener) {
        closeListener = listener;
    }

    // 点击确定
    private OnClickListener okClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            MainProcessPreference.putBoolean(getContext(), "key_show_session_log_value", true);
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Each edit() opens a separate editor, so the two switches are written by two apply
            // calls.
            prefs.edit().putBoolean("session_log_switch", true).apply();
            prefs.edit().putBoolean("wordlog_switch", true).apply();

            MainProcessPreference.putBoolean(getContext(), "key_has_show_session_log_dialog", true);
            StatisticUtil.recordValue(300002, AreaUtils.getSubtypeParams());

            dismiss();
        }
    };

    // 点击取消
    private OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            MainProcessPreference.putBoolean(getContext(), "key_show_session_log_value", false);
            // Cancel turns off word logging only; session_log_switch keeps whatever value it had.
            disableWordLog();

            MainProcessPreference.putBoolean(getContext(), "key_has_show_session_log_dialog", true);

            dismiss();
        }
    };

    // 点击退出
    private OnClickListener maskClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public final void dismiss() {
        if (closeListener != null) {
            closeListener.close();
        }
        cancelClickListener = null;
        okClickListener = null;
        maskClickListener = null;
    }

    public final void disableWordLog() {
        // Writes through the context kept from the constructor, using the same default preferences
        // as the ok handler.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("wordlog_switch", false).apply();
    }

    public interface SessionLogCloseListener {
        public void close();
    }

    final class PrivacyLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            PrivacyActivity.startClearTop(getContext());
            dismiss();
        }
    }
}
