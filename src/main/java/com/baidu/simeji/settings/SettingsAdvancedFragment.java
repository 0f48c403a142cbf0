/*
 * Runs the advanced keyboard settings screen. While the fragment exists it listens for
 * shared-preference changes and logs each known key's new value under its own statistic id, in
 * some cases also updating a checkbox or a cross-process preference. A click on the data-sharing
 * switch goes through onPreferenceClick, which either opens the confirmation dialog or checks the
 * box again. The isForeground flag, set in onResume and cleared in onStop, decides whether vibrate
 * and sound changes are logged or only mirrored into their checkboxes.
 */
package com.baidu.simeji.settings;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.simeji.App;
import com.baidu.simeji.adapter.plutus.api.IBusiness;
import com.baidu.simeji.annotations.NoProguard;
import com.baidu.simeji.base.BasePreferenceFragment;
import com.baidu.simeji.span.PrivacyPolicyLinkSpan;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.plutus.PlutusProxy;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.ClearShareDataCallable;
import com.baidu.alredor.util.ClearShareDataContinuation;
import com.baidu.alredor.util.ClearShareDataFinisher;
import com.baidu.simeji.widget.CheckBoxPreferenceItem;
import com.baidu.simeji.widget.UnCheckBoxPreferenceItem;
import com.zalbetia.R;

/**
 * Advanced settings screen. It logs each change to a known preference key through StatisticUtil
 * and copies the share-data and fullscreen recommendation switches into
 * AlredorMultiProcessPreference. Turning data sharing off asks for confirmation first.
 */
@NoProguard
public class SettingsAdvancedFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Default shared preferences of the activity, read by the change listener and the click
     * handler, so onCreate must run before either of them.
     */
    private SharedPreferences mSharedPrefs;
    /**
     * True from onResume until onStop; while it is false, vibrate and sound changes update their
     * checkbox instead of being logged.
     */
    private boolean isForeground;
    /**
     * Kept so the dialog and the click handler can set the data-sharing box directly.
     */
    private UnCheckBoxPreferenceItem mShareDataCheckBox;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.prefs_advanced);
        mShareDataCheckBox=(UnCheckBoxPreferenceItem)findPreference("session_log_switch");
        findPreference("session_log_switch").setOnPreferenceClickListener(this);
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The divider is dropped from the gesture category before the list is shown; both keys
        // must exist in prefs_advanced or a NullPointerException follows.
        PreferenceGroup preferenceGroup = (PreferenceGroup) findPreference("gesture_category");
        Preference other = findPreference("gesture_type_divider_other");
        preferenceGroup.removePreference(other);
        // Registered here and removed in onDestroy, so changes are heard during the fragment's
        // whole life, including while it is stopped.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the screen as visible so that vibrate and sound toggles are logged from now on.
        isForeground = true;
        onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        isForeground = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView listView = (ListView) getView().findViewById(android.R.id.list);
        // Removes the divider lines between list rows.
        listView.setDivider(null);
    }

    @Override
    public void onDestroy() {
        // Undoes the registration from onCreate so no callback reaches the fragment after it is
        // destroyed.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void resetTitle() {
        super.resetTitle();
        getActivity().setTitle(R.string.settings_screen_advanced);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Each known key reads its new value and logs it under its own id; booleans are logged as
        // "true" or "false", and unknown keys are ignored.
        switch (key) {
            case "vibrate_on":
                boolean vibrateOnKeyDown = sharedPreferences.getBoolean(key, false);
                // A change made while the screen is visible is logged; otherwise the checkbox is
                // set to the stored value so the list shows it.
                if (isForeground) {
                    StatisticUtil.recordValue(200081, String.valueOf(vibrateOnKeyDown));
                } else {
                    CheckBoxPreferenceItem preferenceItem = (CheckBoxPreferenceItem) findPreference("vibrate_on");
                    if (preferenceItem != null) {
                        preferenceItem.setChecked(vibrateOnKeyDown);
                    }
                }
                break;
            case "sound_on":
                boolean soundOnKeyDown = sharedPreferences.getBoolean(key, false);
                if (isForeground) {
                    StatisticUtil.recordValue(200082, String.valueOf(soundOnKeyDown));
                } else {
                    CheckBoxPreferenceItem preferenceItem = (CheckBoxPreferenceItem) findPreference("sound_on");
                    if (preferenceItem != null) {
                        preferenceItem.setChecked(soundOnKeyDown);
                    }
                }
                break;
            case "pref_keypress_sound_volume":
                // Reads from mSharedPrefs, not the passed instance; an absent value is logged as
                // "-1".
                int soundVolume = mSharedPrefs.getInt(key, -1);
                StatisticUtil.recordValue(200143, String.valueOf(soundVolume));
                break;
            case "pref_vibration_duration_settings":
                int vibrationDuration = mSharedPrefs.getInt(key, -1);
                StatisticUtil.recordValue(200144, String.valueOf(vibrationDuration));
                break;
            case "pref_key_use_personalized_dicts":
                boolean personalizedValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200075, String.valueOf(personalizedValue));
                break;

            case "pref_key_use_contacts_dict":
                boolean contactsValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200076, String.valueOf(contactsValue));
                break;
            case "pref_key_block_potentially_offensive":
                boolean blockValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200078, String.valueOf(blockValue));
                break;
            case "pref_key_use_double_space_period":
                boolean spacePeriodValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200080, String.valueOf(spacePeriodValue));
                break;
            case "popup_on":
                boolean popupOnValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200083, String.valueOf(popupOnValue));
                break;
            case "pref_key_preview_popup_dismiss_delay":
                // This delay is stored as a string, so it is logged exactly as stored, or as "-1"
                // when absent.
                String popupDelay = mSharedPrefs.getString(key, "-1");
                StatisticUtil.recordValue(200088, popupDelay);
                break;
            case "pref_key_longpress_timeout":
                int longpressTime = mSharedPrefs.getInt(key, -1);
                StatisticUtil.recordValue(200089, String.valueOf(longpressTime));
                break;
            case "gesture_input":
                boolean gestureOnValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200084, String.valueOf(gestureOnValue));
                break;
            case "pref_gesture_floating_preview_text":
                boolean gestureFloatingValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200085, String.valueOf(gestureFloatingValue));
                break;
            case "pref_gesture_preview_trail":
                boolean gesturePreviewValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200086, String.valueOf(gesturePreviewValue));
                break;
            case "pref_gesture_space_aware":
                boolean gestureSpaceValue = mSharedPrefs.getBoolean(key, false);
                StatisticUtil.recordValue(200087, String.valueOf(gestureSpaceValue));
                break;
            case "session_log_switch":
                // Sharing defaults to on. A change logs an on or off id plus the value, then
                // copies it under key_share_status_enabled.
                boolean statusOpen=mSharedPrefs.getBoolean(key, true);
                if (statusOpen){
                    StatisticUtil.recordId(100765);
                }else{
                    StatisticUtil.recordId(100766);
                }
                StatisticUtil.recordValue(300003, String.valueOf(statusOpen));
                //add for separate process preference getting
                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance().getApplicationContext(), "key_share_status_enabled", statusOpen);
                break;
            case "fullscreen_gp_recommend_switch":
                // Also defaults to on; it is logged like the sharing switch and copied to the
                // multi-process store, then passed to the PlutusProxy instance only when that
                // instance is not null.
                boolean gpRecommendEnabled=mSharedPrefs.getBoolean(key, true);
                if (gpRecommendEnabled){
                    StatisticUtil.recordId(100931);
                }else{
                    StatisticUtil.recordId(100932);
                }
                StatisticUtil.recordValue(300017,String.valueOf(gpRecommendEnabled));
                //add for separate process preference getting
                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance().getApplicationContext(), "key_full_screen_gp_recommened_enabled", gpRecommendEnabled);
                //change the switch status
                IBusiness iBusiness=PlutusProxy.getInstance();
                if (iBusiness!=null){
                    iBusiness.gpFullScreenSwitchChange(gpRecommendEnabled);
                }
                break;
            default:
                break;
        }
    }

    private void showSureDialog(){
        // No dialog is built when the fragment has no activity or the activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        final FrameLayout rootLayout;
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.gdpr_dialog_continue, null);
        final Dialog promptDialog = new Dialog(getActivity(), R.style.dialogNoTitleDialogSessionLog);
        promptDialog.setContentView(customView);
        rootLayout = customView.findViewById(R.id.root_layout);
        TextView title = customView.findViewById(R.id.gdprTvTitle);
        title.setText(R.string.agree_dialog_title);
        TextView content = customView.findViewById(R.id.gdprTvContent);
        String privacy = getString(R.string.agree_dialog_message);
        String privacyPolicy = getString(R.string.ccpa_dialog_privacy_policy);
        // The link is styled only if the policy phrase occurs in the message. For example, a
        // phrase starting at index 40 with 14 characters gets the link and medium font over 40 to
        // 54, while the text color covers the whole message.
        int start = privacy.indexOf(privacyPolicy);
        if (start != -1) {
            SpannableStringBuilder spanText = new SpannableStringBuilder(privacy);
            spanText.setSpan(new PrivacyPolicyLinkSpan("https://www.app-site.example/page/privacy/partner/privacy.html", promptDialog, getActivity()), start, start + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new TypefaceSpan(getString(R.string.default_font_medium)), start, start + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#d6000000")), 0, spanText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setText(spanText);
            // LinkMovementMethod is what lets taps reach the link span.
            content.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Without the phrase, the message is shown as plain text with no link.
            content.setText(privacy);
        }
        TextView gdprBtnYes = customView.findViewById(R.id.gdprBtnYes);
        gdprBtnYes.setText(R.string.agree_dialog_on_btn_txt);
        // Agreeing only closes the dialog, so the switch stays on.
        gdprBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });
        TextView gdprBtnNo = customView.findViewById(R.id.gdprBtnNo);
        gdprBtnNo.setText(R.string.agree_dialog_off_btn_txt);
        // Tapping the root layout also just dismisses, leaving sharing on.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });
        gdprBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining clears shared data in three chained steps: the callable runs on a
                // background thread, the continuation on the UI thread, and the finisher back in
                // the background. The box is unchecked and the decline logged without waiting for
                // them.
                bolts.Task.callInBackground(new ClearShareDataCallable())
                        .continueWith(new ClearShareDataContinuation(), bolts.Task.UI_THREAD_EXECUTOR)
                        .continueWith(new ClearShareDataFinisher(), bolts.Task.BACKGROUND_EXECUTOR);

                mShareDataCheckBox.setChecked(false);
                StatisticUtil.recordId(101293);
                promptDialog.dismiss();
            }
        });
        final Window window = promptDialog.getWindow();
        final WindowManager.LayoutParams lp = window.getAttributes();
        // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions.
        lp.width = -1;
        lp.height = -1;
        window.setAttributes(lp);
        promptDialog.show();
    }

    @Override
    public boolean onPreferenceClick(Preference pref) {
        // Only the sharing switch gets handling, but returning true marks every click as consumed.
        String key=pref.getKey();
        switch (key){
            case "session_log_switch":
                // If the stored value reads on, turning sharing off must be confirmed through the
                // dialog; otherwise the box is set checked.
                boolean switchStatus=mSharedPrefs.getBoolean("session_log_switch", true);
                if (switchStatus){
                    showSureDialog();
                }else{
                    mShareDataCheckBox.setChecked(true);
                }
                break;
        }
        return true;
    }
}
