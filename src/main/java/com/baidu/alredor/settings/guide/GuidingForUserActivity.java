/*
 * Activity that walks the user through enabling the keyboard as an input method and then making it
 * current, then moves on to SkinIndexActivity or to language selection. onResume and
 * onWindowFocusChanged read the IME status and turn it into a state from 1 to 4 through
 * resolveState. In states 1 and 2 GuideFragment is shown, and its taps come back through
 * onGuideStep. While the system settings screen is open, ImeCheckHandler polls every 200 ms and
 * relaunches this activity once the IME is enabled. onStop schedules a reminder broadcast 60
 * seconds ahead, at most twice.
 */
package com.baidu.alredor.settings.guide;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.android.inputmethod.latin.utils.WeakOwnerHandler;
import com.baidu.facemoji.util.DataCollectionHelper;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.simeji.settings.AreaLanguages;
import com.baidu.simeji.skins.ExtSkinBroadcastReceiver;
import com.baidu.alredor.skins.FloatingTipView;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.simeji.util.AreaUtils;
import com.baidu.alredor.util.abtest.AbTestManager;
import com.zalbetia.R;

import java.util.Arrays;
import java.util.List;
import com.baidu.simeji.settings.guide.GuideSelectLanguageActivity;
import com.baidu.simeji.settings.guide.GuideStepListener;
import com.baidu.simeji.settings.guide.GuideHelper;

public class GuidingForUserActivity extends BaseActivity implements GuideStepListener {

    private InputMethodManager inputMethodManager;
    private ImeCheckHandler imeCheckHandler;
    private FloatingTipView floatingTip;

    /**
     * Set when the IME picker is shown; onWindowFocusChanged handles the status only while this is
     * set, and clears it only when the state changes to 2.
     */
    private boolean waitingForImePicker = false;

    /**
     * {@link #onBackPressed()} 中修改
     */
    private int entry;
    /**
     * {@link #onResume()} , {@link #onWindowFocusChanged(boolean)} 中修改, 记录当前状态
     */
    private int currentState;
    /**
     * Last step passed to onGuideStep; 5 means onResume opened the picker without a tap, and the
     * focus handler records that case separately.
     */
    private int currentStep = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pressing Home ends the guide rather than leaving it in the background.
        setHomeKeyListener(new HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                finish();
            }
        });

        registerHomeKeyReceiver();
        setFullScreenUi();
        handleEntryIntent(getIntent());
        handleThemeIntent(getIntent());
        GuideHelper.getInstance();

        setContentView(R.layout.activity_guide_for_user);

        StatisticUtil.recordId(6);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imeCheckHandler = new ImeCheckHandler(this, inputMethodManager);
        floatingTip = new FloatingTipView(this);

        AreaUtils.requestArea();

        // When the keyboard is not current, the package of the default input method is recorded,
        // provided a non-empty name is found.
        if (!InputMethodUtils.isCurrentImeSelected(this, inputMethodManager)) {
            final String packageName = InputMethodUtils.getDefaultImePackageName(this, inputMethodManager);
            if (!TextUtils.isEmpty(packageName)) {
                StatisticUtil.recordValue(200524, packageName);
            }
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode. Below KitKat nothing is
     * changed, because SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists only from API 19. The flags are
     * applied again on focus gain and on volume key release.
     */
    private void setFullScreenUi() {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.KITKAT) {
            return;
        }

        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (sdk >= Build.VERSION_CODES.JELLY_BEAN) {
            // Hide the navigation bar.
            uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        decorView.setSystemUiVisibility(uiOptions);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleEntryIntent(intent);
        handleThemeIntent(intent);
    }

    private void handleEntryIntent(Intent intent) {
        if (null == intent) {
            return;
        }

        // -1 marks a launch without an entry extra; openSkinIndex forwards only non-negative
        // values, and onBackPressed overwrites the field with 18.
        entry = intent.getIntExtra("extra_entry", -1);
        switch (entry) {
            case 11:
                StatisticUtil.recordId(100239);
                break;
            case 12:
                StatisticUtil.recordId(100258);
                break;
            case 15: {
                // A launch from a notification with a positive notification_index records that
                // index; otherwise a generic event is recorded.
                int id = intent.getIntExtra("notification_index", 0);
                if (id > 0) {
                    StatisticUtil.recordIntValue(200339, id);
                } else {
                    StatisticUtil.recordId(100214);
                }
                break;
            }
            case 16:
                StatisticUtil.recordId(100215);
                break;
            default:
                break;
        }
    }

    /**
     * 安装主题包
     */
    private void handleThemeIntent(Intent intent) {
        // A null intent throws a NullPointerException inside this block, and like any other
        // failure here it is only printed, so onCreate and onNewIntent carry on.
        try {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                String dirName = bundle.getString("theme_extpackage");
                // Only package names with the given prefix are handed on, and the receiver gets
                // the whole intent, not just the bundle.
                if (!TextUtils.isEmpty(dirName) && dirName.startsWith("com.example.android.input.keyboard.global.theme.")) {
                    ExtSkinBroadcastReceiver extSkinReceiver = new ExtSkinBroadcastReceiver();
                    extSkinReceiver.onReceive(getApplicationContext(), intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Cancels the not-current reminder that onStop may have scheduled; the cancel matches it
        // because the action, package and request code 0 are the same as there.
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent cancelIntent = new Intent("com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_CURRENT");
        cancelIntent.setPackage(getPackageName());
        PendingIntent cancelPi = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(cancelPi);
    }

    @Override
    public void onResume() {
        try {
            // super.onResume is inside the try as well, so a failure anywhere in the refresh is
            // caught and printed.
            super.onResume();

            // Status 0 is not enabled, 1 is enabled but not current, 2 is current. resolveState
            // maps these to states 1, 2 and 3 (4 once the first pass in status 2 is done).
            final int currentIme = InputMethodUtils.getImeStatus(this, inputMethodManager);
            if (currentIme == 0) StatisticUtil.recordId(100576);
            if (currentIme == 1) StatisticUtil.recordId(100578);

            final Intent intent = getIntent();
            if (null != intent) {
                // ImeCheckHandler adds this flag when it relaunches the guide, so this counts
                // users who came back with the keyboard enabled but not yet current.
                boolean enabledFromDisable = intent.getBooleanExtra("ime_enabled_from_disable", false);
                if (currentIme == 1 && enabledFromDisable) {
                    StatisticUtil.recordId(100577);
                }
            }

            com.facebook.appevents.AppEventsLogger.activateApp(this);
            StatisticUtil.reportAppStart(false);
            DataCollectionHelper.syncConfirmState();

            // Stops the enable poll and hides the floating tip, since the user is back in this
            // activity.
            imeCheckHandler.removeMessages(0);
            floatingTip.hideFloatView();

            final int newState = resolveState(currentIme);

            // currentState starts at 0, which resolveState never returns, so the first resume
            // always runs both switches; later resumes act only when the state changes.
            if (currentState != newState) {
                currentState = newState;

                switch (currentState) {
                    case 1:
                        StatisticUtil.recordId(100081);
                        break;
                    case 2:
                        // 关闭调起窗口
                        sendBroadcast(new Intent("com.baidu.simeji.settings.CLOSE_INVOKE_WINDOW"));
                        StatisticUtil.recordId(100083);
                        break;
                    case 3:
                        StatisticUtil.recordId(100085);
                        break;
                    default:
                        break;
                }

                switch (currentState) {
                    case 1:
                        showGuideFragment();
                        break;
                    case 2:
                        showGuideFragment();
                        // State 2 means enabled but not current, so the picker opens straight away
                        // as step 5 instead of waiting for a tap on step two.
                        onGuideStep(5);
                        StatisticUtil.recordId(100749);
                        break;
                    case 3:
                    case 4:
                        // Alredor is already the current IME.
                        openSkinIndex();
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Statistics are sent on each pause until the guide is done. State 4 or a stored
        // has_finish_step skips them, and a pause in state 3 stores has_finish_step, so that pause
        // is the last one to send.
        if (currentState != 4
                && !AlredorPreference.getBooleanPreference(this, "has_finish_step", false)) {
            if (currentState == 3) {
                AlredorPreference.saveBooleanPreference(this, "has_finish_step", true);
            }

            StatisticUtil.sendActionStatistic(getApplicationContext());
        }

        com.facebook.appevents.AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    /**
     * Maps IME status to guide state: 0→1, 1→2, 2→3 on the first pass and 4 after it, and any
     * other value→4. Only status 2 has side effects. The switch time is stored once, and on the
     * first pass choose_language is set, subtype state is reset and dictionaries are updated.
     */
    private int resolveState(int result) {
        if (result == 0) {
            return 1;
        }

        if (result == 1) {
            return 2;
        }

        if (result != 2) {
            return 4;
        }

        // The first time the keyboard is seen as current, that moment is stored; later calls leave
        // it untouched.
        final long switchTime =
                AlredorMultiProcessPreference.getLongPreference(this, "key_switch_to_default_ime_time", 0L);
        if (switchTime == 0L) {
            AlredorMultiProcessPreference.saveLongPreference(this, "key_switch_to_default_ime_time",
                    System.currentTimeMillis());
        }

        // Because the flag is persisted, status 2 yields state 3 only once; a later run of the
        // guide, even in a new activity instance, goes straight to state 4.
        boolean chooseLanguage = AlredorPreference.getBooleanPreference(this, "choose_language", false);
        if (chooseLanguage) {
            return 4;
        } else {
            AlredorPreference.saveBooleanPreference(this, "choose_language", true);
            SubtypeManager.resetSubtypeState();
            DictionaryUtils.updateWifiDicts();
            return 3;
        }
    }

    /**
     * Returns the tagged fragment, creating and adding it when no added instance exists. commit is
     * asynchronous, so the fragment may not be attached yet when this returns.
     */
    private GuideFragment showGuideFragment() {
        final FragmentManager fm = getSupportFragmentManager();

        GuideFragment f = (GuideFragment) fm.findFragmentByTag(GuideFragment.TAG);
        if (null == f) {
            f = GuideFragment.newInstance();
        }

        fm.executePendingTransactions();
        if (!f.isAdded()) {
            fm.beginTransaction().replace(android.R.id.content, f, GuideFragment.TAG).commit();
        }

        return f;
    }

    /**
     * If the fragment was just committed, setStep returns early because it is not attached yet;
     * the fragment's own onResume then sets the step from the current status.
     */
    private void setGuideStep(int step) {
        GuideFragment f = showGuideFragment();
        f.setStep(step);
    }

    /**
     * 启用输入法
     */
    private void openInputMethodSettings() {
        // Nothing to do once the IME is enabled. Otherwise polling starts before the settings
        // screen opens, so ImeCheckHandler can bring the guide back as soon as the keyboard is
        // enabled.
        if (InputMethodUtils.isImeEnabled(this, inputMethodManager)) {
            return;
        }

        imeCheckHandler.scheduleRetry();
        final Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);

            // Device models in the black list get no floating tip. Models in the white list get
            // tip type 4 and all others type 3, shown 400 ms after the settings screen is started.
            List<String> whiteList = Arrays.asList(getResources().getStringArray(R.array.set_default_keyboard_white_list));
            List<String> blackList = Arrays.asList(getResources().getStringArray(R.array.set_default_keyboard_black_list));

            if (!blackList.contains(android.os.Build.MODEL)) {
                final int tipType = whiteList.contains(android.os.Build.MODEL) ? 4 : 3;
                final FloatingTipView tipView = floatingTip;
                tipView.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipView.showInvokeTip(tipType);
                    }
                }, 400L);
            }

            return;
        }

        // Some devices can't open the input method settings
        Toast.makeText(getApplicationContext(), R.string.toast_enable_inputmethod, Toast.LENGTH_SHORT).show();
    }

    private void showInputMethodPicker() {
        // The flag lets onWindowFocusChanged handle the status once the picker dialog closes and
        // this window gets focus back; the tip appears 400 ms after the picker.
        waitingForImePicker = true;
        inputMethodManager.showInputMethodPicker();
        imeCheckHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                floatingTip.showFloatView(2);
            }
        }, 400);
    }

    /**
     * Open Skin Index UI
     */
    private void openSkinIndex() {
        final Intent newIntent = new Intent(this, SkinIndexActivity.class);
        // The launch entry is passed on only when present, and the guide then finishes so that
        // back does not return to it.
        if (entry >= 0) {
            newIntent.putExtra("extra_entry", entry);
        }
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(newIntent);
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            setFullScreenUi();
        }
        // Returning false leaves the key unhandled here, whatever super returned.
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            setFullScreenUi();
        }

        if (hasFocus && waitingForImePicker) {
            int ime = InputMethodUtils.getImeStatus(this, inputMethodManager);

            // 默认输入法已是Simeji时按已选中处理
            if (ime != 2
                    && InputMethodUtils.isDefaultInputMethod(this, AlredorIME.class.getName())) {
                StatisticUtil.recordId(100779);
                ime = 2;
            }

            imeCheckHandler.removeMessages(0);
            floatingTip.hideFloatView();

            final int newState = resolveState(ime);
            if (currentState != newState) {
                currentState = newState;

                switch (currentState) {
                    case 1:
                        StatisticUtil.recordId(100081);
                        break;
                    case 2:
                        StatisticUtil.recordId(100083);
                        waitingForImePicker = false;
                        break;
                    case 3:
                        StatisticUtil.recordId(100085);
                        StatisticUtil.recordId(100579);
                        break;
                    default:
                        break;
                }
            }

            // Unlike onResume's, this switch runs on every focus gain while waiting for the
            // picker, not only when the state changes.
            switch (currentState) {
                case 1:
                    // States 1 and 2 map to fragment steps 0 and 1, since ime still holds the raw
                    // status here.
                    setGuideStep(ime);
                    return;
                case 2:
                    setGuideStep(ime);
                    return;
                case 3: {
                    // is_keyboard_activated defaults to true and is cleared after this branch
                    // runs, so the language check below happens only once; later arrivals in state
                    // 3 go straight to the skin index.
                    boolean kbActivated = MainProcessPreference.getBoolean(this, "is_keyboard_activated", true);
                    if (kbActivated) {
                        AbTestManager.getInstance();
                        AbTestManager.isGlThemeGroup();
                        String area = AlredorMultiProcessPreference.getStringPreference(this, "key_current_area", null);
                        if (!TextUtils.isEmpty(area)) {
                            boolean shouldStartSelectLanguage = false;
                            // Language selection is offered only when the area has known
                            // languages, the channel differs from the listed one, and no enabled
                            // subtype's name equals any of the area's languages. Example: enabled
                            // subtypes named A and B with area languages B and C match on B, so
                            // the skin index opens instead.
                            if (!TextUtils.equals("pre_zte_in_0", App.getInstance().channel)) {
                                List<Subtype> enabledSubTypes = SubtypeManager.getEnabledSubtypes();
                                String[] languages = AreaLanguages.getLanguagesForArea(area);
                                if (languages.length != 0) {
                                    // 已启用的语言中没有该地区的语言时才去选择语言
                                    boolean hasAreaLanguage = false;
                                    for (Subtype subtype : enabledSubTypes) {
                                        for (String language : languages) {
                                            if (subtype.name.equals(language)) {
                                                hasAreaLanguage = true;
                                                break;
                                            }
                                        }
                                        if (hasAreaLanguage) {
                                            break;
                                        }
                                    }
                                    shouldStartSelectLanguage = !hasAreaLanguage;
                                }
                            }

                            if (shouldStartSelectLanguage) {
                                StatisticUtil.recordValue(200323, area);
                                Intent i = new Intent(this, GuideSelectLanguageActivity.class);
                                i.putExtra("area", area);
                                startActivity(i);
                                finish();

                            } else {
                                openSkinIndex();
                            }
                        } else {
                            openSkinIndex();
                        }
                        MainProcessPreference.putBoolean(this, "is_keyboard_activated", false);
                    } else {
                        openSkinIndex();
                    }

                    // Counts setups completed through the picker that onResume opened without a
                    // tap.
                    if (currentStep == 5) {
                        StatisticUtil.recordId(100750);
                        return;
                    }

                    break;
                }
                case 4:
                    openSkinIndex();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onGuideStep(int step) {
        // Steps 1 and 2 come from the fragment's panels and step 5 from onResume. Steps 2 and 5
        // both open the picker, and currentStep tells them apart. Any value, even an unknown one,
        // becomes currentStep.
        switch (step) {
            case 1:
                StatisticUtil.recordId(100082);
                openInputMethodSettings();
                break;
            case 2:
                StatisticUtil.recordId(100084);
                showInputMethodPicker();
                break;
            case 3:
                StatisticUtil.recordId(100356);
                break;
            case 4:
                openSkinIndex();
                break;
            case 5:
                StatisticUtil.recordId(100084);
                showInputMethodPicker();
                break;
            default:
                break;
        }

        currentStep = step;
    }

    @Override
    public void onStop() {
        // Reminders are limited to two. The first stop always schedules one, the second only when
        // more than 30 minutes have passed since the stored time, and later stops schedule none.
        // The stored time is the alarm's fire time, 60 s after the stop. Example: a first stop at
        // T stores T+60 s; a stop at T+20 min gives 19 min, too soon, while one at T+32 min gives
        // 31 min and schedules again.
        int count = AlredorPreference.getIntPreference(this, "enable_current_ime_notify_count", 0);
        boolean canNotify = false;
        if (count == 0) {
            canNotify = true;
        } else if (count == 1) {
            long time = AlredorPreference.getLongPreference(this, "enable_current_ime_notify_time", 0L);
            if (System.currentTimeMillis() - time > AlarmManager.INTERVAL_HOUR / 2) {
                canNotify = true;
            }
        }

        if (canNotify) {
            // The reminder depends on progress: one action for not enabled, another for enabled
            // but not current. Cancelling before set drops any alarm already pending for the same
            // intent.
            final boolean enabled = InputMethodUtils.isImeEnabled(this, inputMethodManager);
            if (!enabled) {
                Intent cancelIntent = new Intent("com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_ENABLE");
                cancelIntent.setPackage(getPackageName());
                PendingIntent cancelPi = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                am.cancel(cancelPi);
                am.set(AlarmManager.RTC, System.currentTimeMillis() + 60000L, cancelPi);
            } else {
                Intent cancelIntent = new Intent("com.baidu.simeji.common.push.ACTION_SHOW_NOTIFICATION_NOT_CURRENT");
                cancelIntent.setPackage(getPackageName());
                PendingIntent cancelPi = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                am.cancel(cancelPi);
                am.set(AlarmManager.RTC, System.currentTimeMillis() + 60000L, cancelPi);
            }

            AlredorPreference.saveIntPreference(this, "enable_current_ime_notify_count", ++count);
            AlredorPreference.saveLongPreference(this, "enable_current_ime_notify_time", System.currentTimeMillis() + 60000L);
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        floatingTip.hideFloatView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the floating tip so it is not left showing after the activity is destroyed.
        floatingTip.hideFloatView();
    }

    @Override
    public void onBackPressed() {
        // Leaving by back marks entry 18. When the keyboard is not the default, the skin index is
        // opened first; super.onBackPressed then runs in both cases.
        entry = 18;
        if (!InputMethodUtils.isDefaultInputMethod(this, AlredorIME.class.getName())) {
            StatisticUtil.recordId(100740);
            openSkinIndex();
        }

        super.onBackPressed();
    }

    /**
     * Polls the enable state while the user is in system settings. A message is ignored once
     * ownerReference no longer yields the activity.
     */
    static final class ImeCheckHandler extends WeakOwnerHandler<GuidingForUserActivity> {
        private final InputMethodManager inputMethodManager;

        public ImeCheckHandler(GuidingForUserActivity owner, InputMethodManager imm) {
            super(owner);
            inputMethodManager = imm;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GuidingForUserActivity activity = ownerReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // Once the IME is enabled, the guide relaunches itself with CLEAR_TOP and the
                    // ime_enabled_from_disable flag that onResume records. Polling then stops
                    // because no new message is queued. Otherwise the state is checked again in
                    // 200 ms.
                    if (InputMethodUtils.isImeEnabled(activity, inputMethodManager)) {
                        try {
                            Intent intent = activity.getIntent();
                            if (null == intent) {
                                intent = new Intent(activity, GuidingForUserActivity.class);
                            }

                            intent.putExtra("ime_enabled_from_disable", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);

                        } catch (Exception e) {
                            // A failed relaunch is printed and also ends polling, since no retry
                            // is queued.
                            e.printStackTrace();
                        }

                    } else {
                        scheduleRetry();
                    }
                default:
                    break;
            }
        }

        /**
         * Each call queues one more check 200 ms ahead; onResume and onWindowFocusChanged remove
         * all pending ones with removeMessages(0).
         */
        public final void scheduleRetry() {
            sendMessageDelayed(obtainMessage(0), 200);
        }
    }
}
