/*
 * Dialog fragment that offers Facebook and Google sign-in buttons. A click first records a
 * statistic. If sharing consent is already enabled, it calls startLogin with type 1 for Facebook
 * or 2 for Google. Otherwise it hides the buttons, expands the dialog and shows a consent panel:
 * Yes enables sharing and continues the same login, while No shows a toast and closes. startLogin
 * picks or lazily creates the matching login object on the shared AccountManager2, starts it only
 * when both the global report setting and the cached login switch allow, and dismisses the dialog
 * in every case.
 */
package com.baidu.alredor.account.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.simeji.account.AccountLoginListener;
import com.baidu.alredor.account.FacebookLogin;
import com.baidu.alredor.account.GoogleLogin;
import com.baidu.simeji.base.NoTitleDialogFragment;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ReportConfig;
import com.baidu.alredor.gdpr.ShareStatus;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.settings.PrivacyActivity;
import com.baidu.alredor.util.ClickThrottle;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.util.UrlUtils;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.zalbetia.R;

public final class LoginDialog extends NoTitleDialogFragment implements View.OnClickListener {
    /**
     * Notified from onDismiss after the base dismissal handling, for every way the dialog closes.
     */
    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Found in onCreateView and used by onClick, which hides loginLayout, shows gdprDialogLayout
     * and wires the two consent buttons, so onClick depends on the view having been created.
     */
    LinearLayout loginLayout;
    FrameLayout gdprDialogLayout;
    TextView gdprYesButton;
    TextView gdprNoButton;

    /**
     * Set by the caller on the instance that show() returns; when it is null, no one is notified.
     */
    public DismissListener dismissListener;

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.login_dialog, null);
        Button fbLogin = (Button) view.findViewById(R.id.facebook_login);
        loginLayout = (LinearLayout) view.findViewById(R.id.llLogin);
        gdprDialogLayout = (FrameLayout) view.findViewById(R.id.gdprContinueDialog);
        fbLogin.setOnClickListener(this);
        ((Button) view.findViewById(R.id.google_login)).setOnClickListener(this);

        gdprNoButton = (TextView) view.findViewById(R.id.gdprBtnNo);
        gdprYesButton = (TextView) view.findViewById(R.id.gdprBtnYes);
        final TextView content = (TextView) view.findViewById(R.id.gdprTvContent);
        String policyText = getContext().getString(R.string.gdpr_agreement_policy);
        String target = getContext().getString(R.string.gdpr_dialog_continue_content);
        // start is -1 when the policy phrase does not occur in the content text, and end is then
        // meaningless, which is why the spans are guarded by start >= 0; for example, target "Read
        // our Privacy Policy" with policyText "Privacy Policy" gives start 9 and end 23.
        int start = target.indexOf(policyText);
        int end = policyText.length() + start;
        SpannableStringBuilder spannable = new SpannableStringBuilder(target);
        if (start >= 0) {
            // Tapping the phrase goes through PrivacySpan.onClick, which opens PrivacyActivity;
            // the medium typeface span covers the same range.
            spannable.setSpan(new PrivacySpan(UrlUtils.formatWebUrl("https://www.keyboard.example/page/privacy/privacy.html")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new TypefaceSpan(getContext().getString(R.string.default_font_medium)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // This ARGB colour covers the whole text from 0 to its length, the link phrase included,
        // whether or not the phrase was found.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#d6000000")),0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        content.setText(spannable);
        // Without LinkMovementMethod the ClickableSpan would be drawn but taps on it would not
        // reach onClick.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(spannable);
        return view;
    }

    /**
     * Inner (non-static) class so onClick can use the enclosing fragment's getContext() to launch
     * the privacy screen.
     */
    class PrivacySpan extends ClickableSpan {
        private String url;
        public PrivacySpan(String url){
            this.url = url;
        }
        @Override
        public void onClick(View widget) {
            PrivacyActivity.startClearTop(getContext());
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // super runs first so the fragment finishes its own dismissal before the listener is told.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    /**
     * type 1 selects Facebook and 2 Google, the values onClick passes for the two buttons.
     */
    private void startLogin(int type) {
        AccountManager2 accountManager = AccountManager2.getInstance();
        FragmentActivity activity = getActivity();
        // the login switch is read from preferences once and then cached
        if (ReportConfig.ugcAccountLoginSwitch == null) {
            ReportConfig.ugcAccountLoginSwitch = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getContext(),
                    "key_ugc_account_login_switch", true);
        }
        // When reporting or the login switch is off, no login starts, but the dialog is still
        // dismissed below.
        if (ReportConfig.isGlobalReportEnabled() && ReportConfig.ugcAccountLoginSwitch.booleanValue()) {
            if (type == 1) {
                // The Facebook login object and its callback registration are created once on the
                // AccountManager2 singleton and reused, so later attempts skip registration.
                if (accountManager.facebookLogin == null) {
                    accountManager.facebookLogin = new FacebookLogin();
                    FacebookLogin facebookLogin = accountManager.facebookLogin;
                    facebookLogin.callbackManager = new CallbackManagerImpl();
                    // register the Facebook login callback on the new callback manager
                    LoginManager loginManager = LoginManager.getInstance();
                    FacebookLogin.LoginCallback loginCallback = new FacebookLogin.LoginCallback(facebookLogin);
                    // Registration needs the CallbackManagerImpl created above; any other
                    // CallbackManager throws. The callback is keyed by the Login request code and
                    // replaces any earlier entry for that code.
                    loginManager.registerCallback(facebookLogin.callbackManager, loginCallback);
                }
                // currentLogin is the object the two calls after the branches act on.
                accountManager.currentLogin = accountManager.facebookLogin;
            } else if (type == 2) {
                if (accountManager.googleLogin == null) {
                    accountManager.googleLogin = new GoogleLogin();
                }
                accountManager.currentLogin = accountManager.googleLogin;
            } else {
                new StringBuilder("can't reslove ").append(type).append(" type");
            }
            // Clears the cancelled flag that a reused login object may carry from an earlier
            // attempt, before starting a new one.
            accountManager.currentLogin.setCancelled(false);
            accountManager.currentLogin.login(activity, new AccountLoginListener(accountManager, activity, type));
        }
        // The state-loss variant dismisses without throwing if the host's instance state has
        // already been saved.
        dismissAllowingStateLoss();
    }

    /**
     * Returns null when ClickThrottle reports a recent click, so callers must null-check before
     * setting dismissListener. commit() is asynchronous, so the view is not yet created when this
     * returns.
     */
    public static LoginDialog show(FragmentManager fm) {
        if (ClickThrottle.isThrottled()) {
            return null;
        }

        // Recorded only for shows that get past the throttle.
        StatisticUtil.recordId(100663);
        LoginDialog dialog = new LoginDialog();
        dialog.setArguments(new Bundle());
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(dialog, "LoginDialog");
        transaction.commit();
        return dialog;
    }

    @Override
    public final void onClick(final View view) {
        // The statistic is recorded before the consent check, so it counts the click even if the
        // user later refuses consent.
        switch (view.getId()) {
            case R.id.facebook_login:
                StatisticUtil.recordIntValue(200475, 1);
                break;

            case R.id.google_login:
                StatisticUtil.recordIntValue(200475, 2);
                break;
        }
        // With consent already given, login starts right away; otherwise the same dialog instance
        // asks for consent first.
        if (ShareStatus.isShareEnabled()) {
            if (view.getId() == R.id.facebook_login) {
                startLogin(1);
            } else if (view.getId() == R.id.google_login) {
                startLogin(2);
            }
        } else {
            loginLayout.setVisibility(View.GONE);
            gdprDialogLayout.setVisibility(View.VISIBLE);
            Dialog dialog = this.getDialog();
            Window window = dialog.getWindow();
            if (window != null) {
                // getAttributes returns the window's params object, and setAttributes must still
                // be called for the new size to apply.
                WindowManager.LayoutParams params = window.getAttributes();
                if (params != null) {
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    window.setAttributes(params);
                }
            }

            // Touching outside no longer closes the dialog while the consent panel shows, so the
            // user answers with Yes or No.
            dialog.setCanceledOnTouchOutside(false);
            StatisticUtil.recordValue(200547, "login");
            // One listener serves both consent buttons; it captures the originally clicked login
            // button (the final view parameter) to know which provider to start after Yes.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.gdprBtnYes:
                            // Consent is stored before startLogin, so later clicks take the direct
                            // path in onClick.
                            ShareStatus.enableShareStatus();
                            StatisticUtil.recordValue(200548, "login");
                            if (view.getId() == R.id.facebook_login) {
                                startLogin(1);
                            } else if (view.getId() == R.id.google_login) {
                                startLogin(2);
                            }
                            break;
                        case R.id.gdprBtnNo:
                            StatisticUtil.recordValue(200549, "login");
                            ToastManager.getInstance().showToast(R.string.gdpr_reject_agreement_toast, Toast.LENGTH_SHORT);
                            // Refusal closes the dialog without starting any login.
                            dismissAllowingStateLoss();
                            break;
                        default:
                            break;
                    }
                }
            };
            gdprYesButton.setOnClickListener(onClickListener);
            gdprNoButton.setOnClickListener(onClickListener);
        }
    }
}
