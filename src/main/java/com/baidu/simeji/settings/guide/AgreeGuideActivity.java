/*
 * Runs a first-run consent screen whose text links to the privacy policy and the user agreement.
 * Tapping agree stores consent and two related switches in preferences, then hands off to
 * GuidingForUserActivity. When needsAgreeGuide() reports false at creation, the screen is skipped
 * and the handoff happens at once. Leaving the screen while consent is still needed schedules a
 * one-minute broadcast alarm, at most twice as tracked by a stored counter. onStart cancels a
 * different pending broadcast. The linked text is built in logDisplayed, which relies on
 * privacyTextView having been assigned in onCreate.
 */
package com.baidu.simeji.settings.guide;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.settings.PrivacyActivity;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.util.UrlUtils;
import com.zalbetia.R;
import com.baidu.alredor.settings.guide.GuidingForUserActivity;

/**
 * Consent gate that runs before the user guide; privacyTextView is only assigned on the branch
 * where the agreement layout is actually shown.
 */
public class AgreeGuideActivity extends BaseActivity {
    private TextView privacyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean needsAgreeGuide = needsAgreeGuide();
        // No layout is set on this branch; jumpToGuidingForUser finishes the activity right away.
        if (!needsAgreeGuide) {
            jumpToGuidingForUser();
        } else {
            // Pressing Home finishes this screen instead of leaving it behind.
            setHomeKeyListener(new BaseActivity.HomeKeyListener() {
                @Override
                public final void onHomeKeyPressed() {
                    finish();
                }
            });
            // Immersive mode needs API 19: the flags lay content out under the system bars and
            // hide both bars, and STICKY lets a swipe reveal them only briefly before they hide
            // again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                );
            setContentView(R.layout.activity_agree_guide);
            // Drops the window background so only the inflated layout is drawn.
            getWindow().setBackgroundDrawable(null);
            privacyTextView = (TextView) findViewById(R.id.privacy_policy_tv);
            findViewById(R.id.agree_guide_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Consent and the share-status flag go to AlredorMultiProcessPreference, while
                    // the session log switch goes to the default SharedPreferences via apply(),
                    // which writes asynchronously. All three writes are issued before the handoff
                    // finishes this activity.
                    AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(),
                            "key_use_had_agree_privacy", true);
                    // 启用log上传
                    PreferenceManager.getDefaultSharedPreferences(AgreeGuideActivity.this).edit().putBoolean
                            ("session_log_switch", true).apply();
                    AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance().getApplicationContext(),
                            "key_share_status_enabled", true);
                    jumpToGuidingForUser();
                }
            });
            registerHomeKeyReceiver();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // AlarmManager.cancel matches by request code and intent action, so each start cancels any
        // alarm set elsewhere with request code 0 and this action.
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(
                "com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_CURRENT"), PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public final void logDisplayed() {
        super.logDisplayed();
        String s1 = getString(R.string.guide_privacy_1);
        String s2 = getString(R.string.guide_privacy_2);
        String s3 = getString(R.string.guide_privacy_3);
        String s4 = getString(R.string.guide_privacy_4);
        // The four strings form one sentence; the s2 and s4 segments become the privacy and
        // agreement links.
        String text = s1 + s2 + s3 + s4;
        // indexOf returns the first match, so each link lands on its own segment only if that text
        // does not occur earlier. For example, an s1 of 29 chars and an s2 of "Privacy Policy"
        // give from = 29 and a span over [29, 43).
        int from = text.indexOf(s2);
        int to = text.indexOf(s4);
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);
        // The privacy span keeps the raw URL because PrivacyLinkSpan.onClick compares against that
        // exact string to open PrivacyActivity in-app.
        spanText.setSpan(new PrivacyLinkSpan(
                "https://www.imeapp.example/page/privacy/oem/privacy.html"), from, from + s2.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new TypefaceSpan(getString(R.string.default_font)), from, from + s2.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // Colours the whole text; the link spans paint the same colour in updateDrawState, so
        // links differ only by their underline.
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), 0, spanText.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // The agreement URL is a template whose two positional placeholders are filled by
        // UrlUtils.formatWebUrl.
        spanText.setSpan(new PrivacyLinkSpan(UrlUtils.formatWebUrl(
                "https://www.imeapp.example/page/oem/%1$s/%2$s/agreement.html")), to, to + s4.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new TypefaceSpan(getString(R.string.default_font)), to, to + s4.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#8a000000")), 0, spanText.length(), Spanned
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyTextView.setText(spanText);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links render but do
        // not respond.
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setText(spanText);
    }

    @Override
    public void onStop() {
        // A reminder is scheduled only while consent is still pending.
        if (needsAgreeGuide()) {
            boolean shouldNotify = false;
            // The counter caps reminders. Count 0 always schedules. Count 1 schedules only if more
            // than 30 min (1,800,000 ms) have passed since the stored time. Count 2 or more never
            // schedules.
            int notifyCount = AlredorPreference.getIntPreference(this, "enable_current_ime_notify_count", 0);
            if (notifyCount == 0) {
                shouldNotify = true;
            } else if (notifyCount == 1) {
                long lastNotifyTime = AlredorPreference.getLongPreference
                        (this, "enable_current_ime_notify_time", 0L);
                long currentTime = System.currentTimeMillis();
                // The stored time is when the previous alarm was due (leave time plus 60 s).
                // Leaving at t stores t + 1 min, so a second reminder needs a later leave after t
                // + 31 min.
                if (currentTime - lastNotifyTime > 30 * 60 * 1000) {
                    shouldNotify = true;
                }
            }
            if (shouldNotify) {
                Intent intent = new Intent("com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_ENABLE");
                intent.putExtra("extra_is_form_agree_guide", true);
                // Request code 0 with FLAG_UPDATE_CURRENT yields the matching PendingIntent, so
                // cancel followed by set replaces an earlier pending reminder rather than adding a
                // second.
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                am.cancel(pi);
                // RTC does not wake the device; the broadcast fires one minute after leaving and
                // carries the extra marking it as sent from this screen.
                am.set(AlarmManager.RTC, System.currentTimeMillis() + 60000L, pi);
                AlredorPreference.saveIntPreference(this, "enable_current_ime_notify_count", notifyCount + 1);
                AlredorPreference.saveLongPreference(this, "enable_current_ime_notify_time",
                        System.currentTimeMillis() + 60000L);
            }
        }
        super.onStop();
    }

    /**
     * Opens the user guide with entry code 1 and finishes this screen so Back cannot return to it.
     * If the activity is not found, the error is only logged and this screen stays open.
     */
    final void jumpToGuidingForUser() {
        try {
            Intent intent = new Intent(this, GuidingForUserActivity.class);
            intent.putExtra("extra_entry", 1);
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            DebugLog.e(e);
        }
    }

    @Override
    public final boolean hasActionBar() {
        return false;
    }

    /**
     * Link span bound to one URL; as an inner class its onClick can start activities through the
     * enclosing activity.
     */
    final class PrivacyLinkSpan extends ClickableSpan {
        private String url;

        public PrivacyLinkSpan(String url) {
            this.url = url;
        }

        /**
         * Replaces the default link styling with the body text colour plus an underline.
         */
        @Override
        public final void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#8a000000"));
            ds.setUnderlineText(true);
        }

        @Override
        public final void onClick(View widget) {
            // Only the exact privacy URL opens the in-app PrivacyActivity; any other URL,
            // including the agreement, is formatted with UrlUtils.formatWebUrl and sent to a
            // viewer app.
            if ("https://www.imeapp.example/page/privacy/oem/privacy.html".equals(url)) {
                PrivacyActivity.start(AgreeGuideActivity.this);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(UrlUtils.formatWebUrl(url)));
                // resolveActivity returns null when no app handles ACTION_VIEW for the URI, so a
                // toast is shown instead of startActivity throwing ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    ToastManager.getInstance().showToast(R.string.failed_to_open_the_browser, Toast.LENGTH_SHORT);
                }
            }
        }
    }
}
