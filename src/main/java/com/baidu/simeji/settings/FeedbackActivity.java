/*
 * Collects a feedback question and an optional contact and posts them, with device and install
 * details, to a feedback endpoint on a worker thread. The send menu item is enabled only while the
 * question field has text, both fields are cleared on every resume, and the activity finishes
 * after any send attempt. sendFeedback is the outside entry point: it prefers opening an email app
 * with a prefilled subject and falls back to starting this activity when no app can handle the
 * mailto intent.
 */
package com.baidu.simeji.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.simeji.common.install.InstallTimeFormatter;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.widget.CustomEmojiEditText;
import com.zalbetia.R;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

    private CustomEmojiEditText questionInput;
    private CustomEmojiEditText contactInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_feedback);

        questionInput = (CustomEmojiEditText) findViewById(R.id.feedback_content);
        // The watcher toggles the action bar's send item as the question text changes.
        questionInput.addTextChangedListener(textWatcher);

        contactInput = (CustomEmojiEditText) findViewById(R.id.feedback_contact);

        // The send menu item routes its clicks to onClick below.
        actionBar.actionbarView.setMenuItem(getResources().getString(R.string.feedback_send));
        actionBar.actionbarView.setMenuClickListener(this);
    }

    public void onResume()
    {
        super.onResume();
        // Clearing both fields here means text typed before leaving the screen is gone when the
        // user returns. Clearing the question also fires the watcher, which disables the send
        // item.
        questionInput.setText("");
        contactInput.setText("");
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Any non-empty text, whitespace included, enables the send item; the trimmed value is
            // what gets sent.
            actionBar.actionbarView.setMenuEnable(charSequence.length() > 0);
        }

        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        StatisticUtil.recordId(100089);
        // Network availability is checked once, up front. Without a connection nothing is sent and
        // only a toast is shown.
        boolean isConnected = NetworkUtils.isNetworkAvailable(this);
        if (isConnected) {
            // The text is read and trimmed here on the UI thread, so the worker only sees these
            // captured strings and never touches the views.
            final String question = questionInput.getText().toString().trim();
            final String contact = contactInput.getText().toString().trim();
            // The post runs in the background and its result is not awaited, so the thanks toast
            // appears and the screen closes whether or not the request succeeds.
            WorkerThreadPool.getInstance().execute(new Runnable() {
                public void run() {
                    Map<String, String> outMap = new HashMap<>();
                    outMap.put("skin_id", AlredorMultiProcessPreference.getUserId(FeedbackActivity.this));
                    outMap.put("product", "9");
                    outMap.put("version", "2.3.1");
                    outMap.put("channel", "");
                    outMap.put("InstallTime", InstallTimeFormatter.formatInstallTime(FeedbackActivity.this));
                    outMap.put("contact", contact);
                    outMap.put("content", question);
                    outMap.put("language", "0");
                    outMap.put("category", "147");
                    outMap.put("device_type", Build.DEVICE);
                    outMap.put("system_version", Build.VERSION.RELEASE);
                    NetworkUtils.post("https://feedback.example/feedback/index.php?m=admin&c=import&a=submitFeedback", outMap);
                }
            });
            Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.feedback_thanks), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.feedback_check_network), Toast.LENGTH_SHORT).show();
        }
        // Both branches finish the activity, so a failed network check also discards the typed
        // feedback.
        finish();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // This runs after super, so the keyboard is hidden while the activity is finishing. The
        // null check covers a missing input method service.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * Sending a Feedback Email
     */
    @SuppressWarnings("deprecation")
    public static void sendFeedback(Context context) {
        String versionName = "2.3.1";
        String prevVersionName = AlredorMultiProcessPreference.getStringPreference(context, "key_prev_version_name_stable", "");
        // Anything from the first '(' onward is cut from each version name, e.g. a stored previous
        // version "2.2(1)" becomes "2.2". The fixed current version has no '(' and stays as is.
        if (!TextUtils.isEmpty(versionName) && versionName.indexOf('(') != -1) {
            versionName = versionName.substring(0, versionName.indexOf('('));
        }
        if (!TextUtils.isEmpty(prevVersionName) && prevVersionName.indexOf('(') != -1) {
            prevVersionName = prevVersionName.substring(0, prevVersionName.indexOf('('));
        }
        // New users get no previous version in the subject; other users get it in parentheses
        // after the current one.
        boolean newUser = App.getInstance().installInfo.newUser;
        String subtypeStr = SubtypeManager.getCurrentSubtype().name;
        String label = SubtypeManager.getCurrentSubtypeLabel();
        // The current subtype's label replaces its name whenever the label is non-empty.
        if (!TextUtils.isEmpty(label)) {
            subtypeStr = label;
        }
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Build the subject line
        StringBuilder ext = new StringBuilder("");
        ext.append("Help with Facemoji Keyboard Version ");
        ext.append(versionName);
        ext.append(newUser ? "" : "(" + prevVersionName + ")");
        ext.append("–Feedback ");
        ext.append(AlredorMultiProcessPreference.getUserId(context));
        ext.append(" from ");
        ext.append("Device-").append(android.os.Build.MANUFACTURER);
        ext.append(" Model-").append(android.os.Build.MODEL);
        ext.append(" of Android Version-").append(android.os.Build.VERSION.RELEASE);
        // The locale appears as country then language, for example "US-en".
        ext.append(" (").append(context.getResources().getConfiguration().locale.getCountry()).append("-").append(context.getResources().getConfiguration().locale.getLanguage()).append(")");
        ext.append(" (").append(subtypeStr).append(")");
        final String subject = ext.toString();

        // Subject and body are joined into the mailto URI as plain strings; this method adds no
        // encoding step.
        emailIntent.setData(Uri.parse(
                "mailto:feedback@mail.example?subject="
                        + subject
                        + "&body="
                        + context.getResources().getString(R.string.feedback_msg)));
        // resolveActivity returns null when no installed app handles the mailto intent, and then
        // the in-app form opens instead. Each path records its own statistic id.
        if (emailIntent.resolveActivity(context.getPackageManager()) != null) {
            StatisticUtil.recordId(100223);
            context.startActivity(emailIntent);
        } else {
            StatisticUtil.recordId(100222);
            Intent intent = new Intent(context, FeedbackActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

}
