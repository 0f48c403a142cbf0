/*
 * Decides which prompts may pop up over the keyboard, and when, and shows them as dialogs attached
 * to the input view's window. Each call to showDialogIfNecessary counts keyboard starts, may show
 * a language recommendation at once, and hands showDialogRunnable to WorkerThreadPool. That task
 * either puts a privacy-agreement or locale-change prompt into the immediate queue, or fills the
 * priority queue of deferred prompts from eligibility checks kept in preferences. A main-looper
 * Handler drains both queues: the immediate one after 100 ms, and the deferred one a single dialog
 * per message, posting itself again every 30 minutes while entries remain. Every show goes through
 * mAlertDialog, so a new dialog first dismisses the previous one, and isSceneNotShowDialog blocks
 * showing in password and email fields, on the lock screen, in landscape and in similar states.
 */
package com.baidu.alredor.widget.keyboardialog;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.baidu.facemoji.util.DataCollectionHelper;
import com.baidu.facemoji.util.DeviceProvisioning;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.base.DialogBuilder;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DateUtils;
import com.baidu.alredor.common.util.RegionUtil;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.debug.ServerEnvironment;
import com.baidu.alredor.emotion.EmotionListDialog;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputView;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.candidate.button.VoiceCandidate;
import com.baidu.simeji.popupwindow.newupdate.NewUpdateInfoBean;
import com.baidu.simeji.popupwindow.newupdate.NewUpdateParser;
import com.baidu.simeji.popupwindow.update.UpdateInfoBean;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.preferences.AlredorPreference;
import com.baidu.alredor.region.RegionLanguages;
import com.baidu.alredor.skins.CancelClickListener;
import com.baidu.alredor.skins.CloseClickListener;
import com.baidu.alredor.skins.DialogHolder;
import com.baidu.alredor.skins.FeedbackClickListener;
import com.baidu.alredor.skins.DialogHolder;
import com.baidu.alredor.skins.NoThanksClickListener;
import com.baidu.alredor.skins.RateCloseClickListener;
import com.baidu.alredor.skins.RateNowClickListener;
import com.baidu.simeji.skins.SkinIndexActivity;
import com.baidu.alredor.skins.entry.DownloadSkinEntry;
import com.baidu.alredor.skins.entry.GallerySkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.theme.ApkTheme;
import com.baidu.alredor.theme.FileTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.translate.LanguageDialog;
import com.baidu.simeji.update.UpdateDialogHelper;
import com.baidu.simeji.util.AreaUtils;
import com.baidu.alredor.util.DebugLog;
import com.baidu.alredor.voice.VoiceSDKManager;
import com.baidu.simeji.widget.BaseRunnable;
import com.baidu.alredor.widget.dialog.LanguageRecommendDialog;
import com.appcontext.AppContextProvider;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import com.baidu.simeji.widget.keyboardialog.VoiceUpdateApkThemeDialog;
import com.baidu.simeji.widget.keyboardialog.UpdateDialog;

/**
 * One instance serves one InputMethodService. The queues are touched both by the worker task and
 * by the main-thread handler; only showDialogIfNecessaryAsyn and the MSG_SHOW_DIALOG branch
 * synchronize on this instance.
 */
public class KeyboardDialogManager {
    private static final String TAG = "KeyboardDialogManager";
    /**
     * Threshold for the "key_start_input_view" counter: isUsed10Times compares with >=, and
     * showDialogIfNecessary stops counting once it is reached, so the stored count settles at 10.
     */
    private static final int MARK_INPUT_VIEW_TIMES = 10;

    /**
     * 5 minutes = 300,000 ms; a recorded audio-permission timestamp older than this makes
     * shouldShowAudioPermissionDialog reset it and return false.
     */
    private static final long AUDIO_PERMISSION_INTERVAL = 5 * 60 * 1000;
    /**
     * 2 minutes = 120,000 ms; the shorter wait before the session-log prompt, used only when
     * ServerEnvironment reports a test environment (production uses 30 minutes).
     */
    private static final long TIME_INTERVAL_DEBUG_WORDLOG = 2 * 60 * 1000;

    /**
     * Supplies the context for dialogs and preferences and the current EditorInfo used by
     * isSceneNotShowDialog and canSupportSmartReply.
     */
    private InputMethodService mInputMethodService;
    /**
     * Deferred prompts, ordered by mComparator; the handler polls one per MSG_SHOW_DIALOG message.
     */
    private PriorityQueue<IKeyboardDialog> mQueue;
    /**
     * Prompts that bypass the 30-minute gap; the runnable clears it before each add, so it holds
     * at most one entry.
     */
    private PriorityQueue<IKeyboardDialog> mImmediatelyQueue;
    /**
     * Classes currently waiting in mQueue, so each dialog type is queued at most once; the handler
     * removes a class before trying to show it and adds it back together with the dialog when the
     * show does not happen.
     */
    private List<Class<? extends IKeyboardDialog>> mList;
    /**
     * Handler message codes; hasMessages checks on them keep at most one pending message of each
     * kind.
     */
    private static final int MSG_SHOW_DIALOG = 634;
    private static final int MSG_SHOW_DIALOG_IMMEDIATELY = 635;
    /**
     * 30 minutes = 1,800,000 ms: the minimum time since "key_keyboard_dialog_show_time" before
     * draining starts, and the spacing between drain messages.
     */
    private static final long DIALOG_SHOW_INTERVAL = 30 * 60 * 1000L;
    /**
     * Delay in ms before the first drain message, giving the input view time to settle before a
     * dialog attaches to it.
     */
    private static final long FIRST_SHOW_INTERVAL = 100;
    /**
     * Loaded from "key_keyboard_dialog_show_time" just before the 30-minute gap is checked, so
     * shows recorded by other processes also count.
     */
    private long mLastShowTime = 0;

    /**
     * Keeps more than one showDialogRunnable from running at a time: set before execute and
     * cleared at the end of showDialogIfNecessaryImmediately or showDialogIfNecessaryAsyn.
     * checkIfShowLanguageRecommendDialog also sets it when the recommendation qualifies, which
     * keeps the runnable from starting in that same call.
     */
    private boolean mIsRunning;
    /**
     * Time of the last call that passed the scene check; calls within 2 s of it return before
     * queueing anything.
     */
    private long mLastCheckTime;

    /**
     * Smaller values are shown first. Two constants share the value 1, and PriorityQueue gives no
     * fixed order between equal priorities.
     */
    public class Priority {
        public static final int PRIVACY_AGREE = 0;
        public static final int LOCALE_CHANGED = 1;
        public static final int LANGUAGE_RECOMMEND = 2;
        public static final int IOSEMOJI_DOWNLOAD = 3;
        public static final int UPDATE = 4;
        public static final int NEW_UPDATE = 5;
        public static final int VOICE_UPDATE = 6;
        public static final int NEW_FEATURE = 7;
        public static final int ADD_KBD_LANGUAGE = 8;
        public static final int AUDIO_PERMISSION = 9;
        public static final int SESSION_LOG = 10;
        public static final int CUSTOM_SHARE = 11;
        public static final int RATE = 12;
        public static final int EMOJI_MENU = 13;
        public static final int OTHER = 14;
        public static final int SMART_REPLY = 15;
        public static final int GDPR_DIALOG = 16;
        public static final int GOOGLEVIOCE_DIALOG = 17;
        public static final int DATA_COLLECTION_PROMPT = 1;
    }

    /**
     * 数字越小，越先展现
     */
    private Comparator<IKeyboardDialog> mComparator = new Comparator<IKeyboardDialog>() {
        // Nulls sort ahead of dialogs; otherwise the priority difference decides, e.g. UPDATE (4)
        // against RATE (12) gives -8, so the update dialog is polled first. The values are small,
        // so the subtraction cannot overflow.
        @Override
        public int compare(IKeyboardDialog o1, IKeyboardDialog o2) {
            if (o1 == null && o2 == null) {
                return 0;
            }

            if (o1 == null) {
                return -1;
            }

            if (o2 == null) {
                return 1;
            }

            return o1.getPriority() - o2.getPriority();
        }
    };

    /**
     * The capacity of 10 only sizes the queues; nothing is queued until showDialogIfNecessary
     * runs.
     */
    public KeyboardDialogManager(InputMethodService service) {
        mInputMethodService = service;
        mQueue = new PriorityQueue<>(10, mComparator);
        mImmediatelyQueue = new PriorityQueue<>(10, mComparator);
        mList = new ArrayList<>();
    }

    /**
     * Bound to the main looper, so dialogs are built and shown on the UI thread even though
     * messages are posted from the worker task.
     */
    private Handler mDialogShowHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The polled dialog is shown only when an IME exists, input is still active,
                // nothing is showing and the scene allows it; otherwise it is discarded, not
                // requeued, and a later runnable adds it again if its check still passes.
                case MSG_SHOW_DIALOG_IMMEDIATELY:
                    IKeyboardDialog dialogImmediately = mImmediatelyQueue.poll();
                    if (dialogImmediately != null) {
                        AlredorIME ime = InputViewSwitcher.getInstance().ime;
                        boolean isShowing = isDialogShowing();
                        if (DebugLog.DEBUG) {
                            DebugLog.d(TAG, "mIsWindowHidden: " + (ime != null ? ime.inputFinished : " null") + " isShowing " + isShowing + " isSceneNotShowDialog " + isSceneNotShowDialog());
                        }
                        if (ime != null && !ime.inputFinished && !isShowing && !isSceneNotShowDialog()) {
                            // Uses the unconditional variant, which skips the translate-panel
                            // filter in showDialog(Dialog).
                            showDialogUnconditionally(dialogImmediately);
                            // Writing the show time here also holds back the deferred queue for
                            // the next 30 minutes.
                            AlredorMultiProcessPreference.saveLongPreference(App.getInstance(), "key_keyboard_dialog_show_time", System.currentTimeMillis());
                        }
                    }

                    break;
                case MSG_SHOW_DIALOG:
                    // Same lock as showDialogIfNecessaryAsyn, so the worker thread cannot add to
                    // mQueue or mList while this branch polls and re-adds.
                    synchronized (KeyboardDialogManager.this) {
                    IKeyboardDialog dialog = mQueue.poll();
                    if (dialog != null) {
                        if (DebugLog.DEBUG) {
                            DebugLog.d(TAG, "handleMessage: " + dialog);
                        }
                        // The class is removed first and added back with the dialog on every path
                        // that does not show it, so mList and mQueue stay in step.
                        mList.remove(dialog.getClass());
                        AlredorIME ime = InputViewSwitcher.getInstance().ime;
                        // isShowScene is the dialog's own condition, checked last after the shared
                        // IME and scene checks.
                        if (ime != null && !ime.inputFinished && !isSceneNotShowDialog() && !isDialogShowing() && dialog.isShowScene()) {
                            // showDialog returns false when the translate panel is visible and
                            // this is not a language or emotion dialog, or when show() throws; the
                            // dialog then waits for the next message.
                            if (showDialog(dialog.getDialog())) {
                                AlredorMultiProcessPreference.saveLongPreference(App.getInstance(), "key_keyboard_dialog_show_time", System.currentTimeMillis());
                            } else {
                                mList.add(dialog.getClass());
                                mQueue.add(dialog);
                            }
                        } else {
                            mList.add(dialog.getClass());
                            mQueue.add(dialog);
                        }
                    }

                    // Re-armed while anything is left, so three eligible dialogs appear at least
                    // 30 minutes apart; a dialog that keeps failing its checks keeps the queue
                    // non-empty and the message recurring.
                    if (mQueue.size() > 0) {
                        sendEmptyMessageDelayed(MSG_SHOW_DIALOG, DIALOG_SHOW_INTERVAL);
                    }
                    }
                    break;
            }
        }
    };

    /**
     * The immediate message is posted only once the input view has a window token, since the
     * dialogs attach to that token; otherwise the entry waits in mImmediatelyQueue until a later
     * runnable replaces it. mIsRunning is cleared on both paths.
     */
    private void showDialogIfNecessaryImmediately() {
        boolean inputViewReady = InputViewSwitcher.getInstance().inputView != null && InputViewSwitcher.getInstance().inputView.getWindowToken() != null;
        if (inputViewReady) {
            sendImmediatelyShowMessage();
        }

        mIsRunning = false;
    }

    /**
     * The hasMessages check folds repeated calls within the 100 ms delay into a single pending
     * message.
     */
    public void sendImmediatelyShowMessage() {
        if (mDialogShowHandler != null && !mDialogShowHandler.hasMessages(MSG_SHOW_DIALOG_IMMEDIATELY)) {
            mDialogShowHandler.sendEmptyMessageDelayed(MSG_SHOW_DIALOG_IMMEDIATELY, FIRST_SHOW_INTERVAL);
        }
    }

    /**
     * Returns false when the space-guide flag equals 1, the device is not provisioned, the user
     * already confirmed, or the stored show count has reached PrivacyAgreeDialog's maximum; it
     * only reads preferences.
     */
    public static boolean shouldShowPrivacyAgreeDialog() {
        boolean isSupportSpaceGuide = MainProcessPreference.getInt(AppContextProvider.AppContextHolder.getInstance().getContext(), "key_show_space_guide", -1) == 1;
        if (isSupportSpaceGuide) {
            return false;
        }
        if (!DeviceProvisioning.isDeviceProvisioned()) {
            return false;
        }
        boolean hasConfirmPrivacyAgree = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_privacy_agree_dialog_has_confirm", false);
        if (hasConfirmPrivacyAgree) {
            return false;
        }
        int showCount = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_privacy_agree_dialog_show_count", 0);
        return showCount < PrivacyAgreeDialog.PRIVACY_AGREE_DIALOG_MAX_SHOW_COUNT;
    }

    /**
     * Runs the daily counter, area request and confirmation sync on every call, then throttles,
     * checks the scene, counts the start, checks the language recommendation and finally starts
     * the worker task.
     */
    public void showDialogIfNecessary() {
        int startPopupCount = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_show_default_ime_popup_count", 0);
        long startPopupTime = AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "key_switch_to_default_ime_time", 0);
        int dayCount = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_second_day_show_count", 0);
        // Counts days only while no default-IME popup has been shown. With the stored switch time
        // at its default 0, the 24-hour difference holds at once; this method never moves that
        // time, so every qualifying call increments "key_second_day_show_count" again.
        if (startPopupCount == 0) {
            if (System.currentTimeMillis() - startPopupTime >= 24 * 60 * 60 * 1000) {
                dayCount++;
                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_second_day_show_count", dayCount);
            }
        }
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "secondDayCount: " + dayCount);
        }

        AreaUtils.requestArea();

        // 查询是否已经询问user, 可以上传wordlog
        DataCollectionHelper.syncConfirmState();

        // Example: calls at t = 0 and t = 1.5 s; the second returns here, although the steps above
        // have already run for it.
        if (System.currentTimeMillis() - mLastCheckTime < 2 * 1000) {
            return;
        }

        // mLastCheckTime is set only after this check, so a call rejected by the scene does not
        // start the 2-second window.
        if (isSceneNotShowDialog()) {
            return;
        }

        mLastCheckTime = System.currentTimeMillis();

        // Counts input-view starts up to the threshold; the rating dialog and
        // shouldShowAudioPermissionDialog (which needs more than 1) read this counter.
        if (!isUsed10Times(mInputMethodService)) {
            int inputViewCount = AlredorPreference.getIntPreference(
                    App.getInstance(),
                    "key_start_input_view",
                    0);

            AlredorPreference.saveIntPreference(
                    App.getInstance(),
                    "key_start_input_view",
                    inputViewCount + 1);
        }

        // Checked on every accepted call, before and apart from the worker task, and it can show
        // its dialog directly.
        checkIfShowLanguageRecommendDialog();

        // The queues are filled only after data collection is confirmed, and only when no earlier
        // runnable is still running.
        if (!mIsRunning && DataCollectionHelper.isConfirmed()) {
            mIsRunning = true;
            WorkerThreadPool.getInstance().execute(showDialogRunnable, true);
        }
    }

    /**
     * Precedence is privacy agreement, then locale change, then the deferred queue; each immediate
     * branch returns, so no deferred dialogs are queued in that run.
     */
    private BaseRunnable showDialogRunnable = new BaseRunnable() {
        @Override
        public void run() {
            if (shouldShowPrivacyAgreeDialog()) {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "add PrivacyAgreeDialog");
                }
                // Clearing first replaces any immediate dialog still pending from an earlier run.
                mImmediatelyQueue.clear();
                mImmediatelyQueue.add(new PrivacyAgreeDialog(mInputMethodService));

                showDialogIfNecessaryImmediately();
                return;
            } else if (shouldShowLocaleChangedDialog()) {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "add LocaleChangedDialog");
                }
                // Same replacement rule as the privacy branch.
                mImmediatelyQueue.clear();
                mImmediatelyQueue.add(new LocaleChangedDialog(mInputMethodService));

                showDialogIfNecessaryImmediately();
                return;
            }

            showDialogIfNecessaryAsyn();
        }
    };

    /**
     * Same result as shouldShowPrivacyAgreeDialog.
     */
    private boolean shouldShowImmediatelyDialog() {
        return shouldShowPrivacyAgreeDialog();
    }

    /**
     * Needs an IME with active input, no dialog showing and an allowed scene. If the
     * recommendation qualifies and the input view already has a window token, it is shown now;
     * otherwise one global-layout callback retries. "language_recommend_shown" is written only
     * after a successful show, so a failed attempt can be retried on later calls.
     */
    public void checkIfShowLanguageRecommendDialog() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime == null) {
            return;
        }
        if (!ime.inputFinished && !isDialogShowing() && !isSceneNotShowDialog()) {
            boolean provisioned = DeviceProvisioning.isDeviceProvisioned();
            boolean hasShown = haveShowLanguageRecommendDialog();
            if (provisioned && !hasShown && shouldLanguageRecommendDialog(App.getInstance())) {
                mIsRunning = true;
                InputView inputView = InputViewSwitcher.getInstance().inputView;
                boolean isReady = inputView != null && inputView.getWindowToken() != null;
                if (isReady && showDialogUnconditionally(new LanguageRecommendDialog(mInputMethodService))) {
                    AlredorPreference.saveBooleanPreference(mInputMethodService, "language_recommend_shown", true);
                } else if (inputView != null) {
                    inputView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed before any check, so an early return below still leaves no
                            // listener behind and it fires once.
                            inputView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // Every condition is checked again because layout can happen after the
                            // scene, dialog state or orientation has changed.
                            if (isDialogShowing() || isSceneNotShowDialog() || (inputView == null || inputView.getWindowToken() == null) || !shouldLanguageRecommendDialog(App.getInstance()) || !showDialogUnconditionally(new LanguageRecommendDialog(mInputMethodService))) {
                                return;
                            }

                            AlredorPreference.saveBooleanPreference(mInputMethodService, "language_recommend_shown", true);
                            // The statistic events are logged only on this delayed path, not when
                            // the dialog is shown directly above.
                            StatisticLogger.logEventById(101301);
                            String province = AlredorMultiProcessPreference.getStringPreference(AppContextProvider.AppContextHolder.getInstance().getContext(), "key_current_province", "");
                            StatisticLogger.logEvent(200913, RegionLanguages.resolveRegion(province));
                        }
                    });
                }
            } else {
                // Cleared only when the recommendation does not qualify; when ime is null or the
                // outer checks fail, the flag is left as it was.
                mIsRunning = false;
            }
        }
    }

    /**
     * Static so the eligibility checks can read the flag without an instance.
     */
    public static boolean haveShowLanguageRecommendDialog() {
        return AlredorPreference.getBooleanPreference(App.getInstance(), "language_recommend_shown", false);
    }

    /**
     * Each candidate is added only when its class is not already in mList; the order of these
     * blocks does not set display order, which comes from mComparator. Several eligibility checks
     * write counters or timestamps when they return true, and the mList check comes first so they
     * run only for dialogs not yet queued.
     */
    private synchronized void showDialogIfNecessaryAsyn() {
        int orientation = App.getInstance().getResources().getConfiguration().orientation;
        UpdateInfoBean updateInfoBean;
        if (UpdateDialogHelper.shouldShowUpdate() && !mList.contains(UpdateDialog.class)) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "add UpdateDialog");
            }
            // Loaded here, so the dialog keeps the update information current at queue time.
            updateInfoBean = UpdateDialogHelper.loadUpdateInfo();
            mQueue.add(new UpdateDialog(mInputMethodService, updateInfoBean));
            mList.add(UpdateDialog.class);
        }

        // Null when the stored content is empty or is not valid JSON.
        List<NewUpdateInfoBean> infos = getNewUpdateInfoList();
        if (!mList.contains(NewUpdateDialog.class) && shouldShowNewUpdateDialog(mInputMethodService, infos)) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "add NewUpdateDialog");
            }
            // Queueing any of the new-update, audio-permission or session-log dialogs resets
            // "key_message_keyboard_show_count" to 0.
            clearMessageKeyboardShowCount(mInputMethodService);
            mQueue.add(new NewUpdateDialog(mInputMethodService, infos));
            mList.add(NewUpdateDialog.class);
        }

        if (!mList.contains(AudioPermissionDialog.class) && shouldShowAudioPermissionDialog(mInputMethodService)) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "add AudioPermissionDialog");
            }
            clearMessageKeyboardShowCount(mInputMethodService);
            StatisticUtil.recordId(100481);
            mQueue.add(new AudioPermissionDialog(mInputMethodService));
            mList.add(AudioPermissionDialog.class);
        }

        // Also requires a known foreground package that does not start with this app's own package
        // name, so the prompt never appears while typing inside the app itself.
        if (!mList.contains(SessionLogDialog.class) && checkIfShowSessionLogDialog(mInputMethodService)) {
            String currPkgName = InputViewSwitcher.getInstance().getCurrentPackageName();
            if (!TextUtils.isEmpty(currPkgName) && !currPkgName.startsWith(com.baidu.alredor.AppContextHolder.getContext().getPackageName())) {
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "add SessionLogDialog");
                }
                clearMessageKeyboardShowCount(mInputMethodService);
                mQueue.add(new SessionLogDialog(mInputMethodService));
                mList.add(SessionLogDialog.class);
            }
        }

        // Needs an ApkTheme with a package name; the per-package count is raised when the dialog
        // is queued, and checkIfShowVoiceUpdateThemeDialog reads it to space out repeats.
        if (!mList.contains(VoiceUpdateApkThemeDialog.class) && checkIfShowVoiceUpdateThemeDialog(mInputMethodService)) {
            if (DebugLog.DEBUG) {
                DebugLog.d(TAG, "add voiceupdateThemeDialog");
            }
            ThemeApi currentTheme = ThemeManager2.getInstance().currentTheme;
            String pkgName = null;
            if (currentTheme != null && (currentTheme instanceof ApkTheme)) {
                pkgName = ((ApkTheme) currentTheme).packageName;
            }

            if (!TextUtils.isEmpty(pkgName)) {
                VoiceUpdateApkThemeDialog dialog = new VoiceUpdateApkThemeDialog();
                mList.add(VoiceUpdateApkThemeDialog.class);
                dialog.setPackageName(pkgName);
                mQueue.add(dialog);
                int count = AlredorPreference.getIntPreference(mInputMethodService, "key_theme_voice_update_dialog_count" + pkgName, 0);
                AlredorPreference.saveIntPreference(mInputMethodService, "key_theme_voice_update_dialog_count" + pkgName, count + 1);
            }
        }

        // The rating dialog: after 10 starts of the input view, at most once in 30 days.
        if (!mList.contains(DefaultIMEKeyboardDialog.class) && isUsed10Times(mInputMethodService) && isUserShowMarkDialogEnable(mInputMethodService)) {
            mQueue.add(new DefaultIMEKeyboardDialog(mInputMethodService));
            mList.add(DefaultIMEKeyboardDialog.class);
        }

        // Queued only for users who are not new, whose install version code is not 283, 285 or 291
        // and above, who have not reached 2 GDPR shows and have not agreed.
        if (!mList.contains(GdprDialog.class)) {
            boolean hasAgreeInfoUpdate = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "gdpr_show_dialog_count", 0) >= 2;
            boolean isUserHadAgree = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_use_had_agree_privacy", false);
            boolean isNewUser = App.getInstance().installInfo.newUser;
            int currentVersion = App.getInstance().installInfo.installVersionCode;
            boolean isNewChannel = currentVersion == 283
                    || currentVersion == 285
                    || currentVersion >= 291;
            if (!isNewUser && !isNewChannel && !hasAgreeInfoUpdate && !isUserHadAgree) {
                mQueue.add(new GdprDialog(mInputMethodService));
                mList.add(GdprDialog.class);
            }
        }

        // Starts draining only when something is queued and no drain message is pending. The
        // "gdpr_dialog_click_detail" flag is consumed (set back to false) and starts draining
        // after 100 ms regardless of the gap. Otherwise 30 minutes must have passed, e.g. a show
        // 20 minutes ago gives 1,200,000 ms < 1,800,000 ms, nothing is posted, and the entries
        // stay queued until a later call.
        if (!mQueue.isEmpty() && !mDialogShowHandler.hasMessages(MSG_SHOW_DIALOG)) {
            mLastShowTime = AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "key_keyboard_dialog_show_time", 0);

            if (AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "gdpr_dialog_click_detail", false)) {
                AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "gdpr_dialog_click_detail", false);
                mDialogShowHandler.sendEmptyMessageDelayed(MSG_SHOW_DIALOG, FIRST_SHOW_INTERVAL);
            } else if (System.currentTimeMillis() - mLastShowTime > DIALOG_SHOW_INTERVAL) {
                mDialogShowHandler.sendEmptyMessageDelayed(MSG_SHOW_DIALOG, FIRST_SHOW_INTERVAL);
            }
        }

        // Clears the flag set in showDialogIfNecessary so the next call may start the runnable
        // again.
        mIsRunning = false;
    }

    /**
     * Parses the online content stored in "key_new_update_dialog_online_content" with
     * NewUpdateParser.
     */
    private List<NewUpdateInfoBean> getNewUpdateInfoList() {
        String content = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_new_update_dialog_online_content", "");
        if (DebugLog.DEBUG) {
            DebugLog.d(TAG, "newupdate dialog content : " + content);
        }

        if (TextUtils.isEmpty(content)) {
            return null;
        }

        List<NewUpdateInfoBean> beanList = null;
        try {
            JSONObject object = new JSONObject(content);
            beanList = NewUpdateParser.parseUpdateInfos(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return beanList;
    }

    /**
     * Returns true only for existing users outside the version range checked by
     * checkIfNewUpdateInMiniVersion, at most once per 7 days (604,800,000 ms). A stored version of
     * 0 skips the weekly limit, and a stored version of 449 blocks the dialog from then on. On
     * true it records the first info's version code and name and the current time, e.g. a show 3
     * days ago for a nonzero version returns false.
     */
    private boolean shouldShowNewUpdateDialog(InputMethodService service, List<NewUpdateInfoBean> infos) {
        if (infos == null || infos.size() == 0) {
            return false;
        }

        //新用户不显示
        if (App.getInstance().installInfo != null && App.getInstance().installInfo.newUser) {
            return false;
        }

        if (checkIfNewUpdateInMiniVersion()) {
            return false;
        }

        int version = MainProcessPreference.getInt(service, "key_new_update_dialog_showed", 0);
        // The default is "now", so with nothing stored the difference is about 0; the version
        // check on the next line then decides.
        long lastTimestamp = MainProcessPreference.getLong(service, "key_new_update_dialog_showed_timestamp", System.currentTimeMillis());

        if (System.currentTimeMillis() - lastTimestamp < 7 * 24 * 60 * 60 * 1000 && version != 0) {
            return false;
        }

        //449版本不显示
        if (version == 449)
            return false;

        MainProcessPreference.putInt(service, "key_new_update_dialog_showed", infos.get(0).getVersionCode());
        MainProcessPreference.putString(service, "key_new_update_dialog_showed_version_name", infos.get(0).getVersionName());
        MainProcessPreference.putLong(service, "key_new_update_dialog_showed_timestamp", System.currentTimeMillis());

        StatisticUtil.recordValue(200490, infos.get(0).getVersionCode() + "|" + infos.get(0).getVersionName());

        return true;
    }

    /**
     * True (suppress the dialog) when installInfo is missing, or when the install version code is
     * below 449 and the install version name matches "2.3.1" in its first three parts. Code 253 is
     * compared as "2.1.5", and an empty name returns false.
     */
    private boolean checkIfNewUpdateInMiniVersion() {
        if (App.getInstance().installInfo == null) {
            return true;
        }

        String targetVersionName;
        if (App.getInstance().installInfo.installVersionCode == 253) {
            //版本号253按2.1.5处理
            targetVersionName = "2.1.5";
        } else {
            targetVersionName = App.getInstance().installInfo.installVersionName;
        }

        if (TextUtils.isEmpty(targetVersionName)) {
            return false;
        }

        String version1Name = getThreeVersionName(targetVersionName);
        String version2Name = getThreeVersionName("2.3.1");

        return App.getInstance().installInfo.installVersionCode < 449
                && TextUtils.equals(version1Name, version2Name);
    }

    private static String getThreeVersionName(String versionName) {
        if (TextUtils.isEmpty(versionName)) {
            return versionName;
        }

        int dotCount = 0;
        for (int i = 0; i < versionName.length(); i++) {
            char ch = versionName.charAt(i);
            if (ch < '0' || ch > '9') {
                if (ch == '.') {
                    dotCount++;
                    if (dotCount < 3) {
                        continue;
                    }
                }

                return versionName.substring(0, i);
            }
        }

        return versionName;
    }

    /**
     * Acts only when the "showed" flag is set and there has been more than one input-view start;
     * the flag is cleared at once, so each set flag is used by a single check. If the stored
     * timestamp is over 5 minutes old, it is reset and false returned. Otherwise a daily cap of 3
     * and a lifetime cap of 6 apply, and a true result stores the current time and raises both
     * counts, e.g. a timestamp 2 minutes old with 3 shows already today returns false.
     */
    private boolean shouldShowAudioPermissionDialog(InputMethodService service) {
        boolean isShowed = MainProcessPreference.getBoolean(service, "key_voice_audio_permission_showed", false);

        int inputViewCount = AlredorPreference.getIntPreference(
                App.getInstance(),
                "key_start_input_view",
                0);
        if (isShowed && inputViewCount > 1) {
            MainProcessPreference.putBoolean(service, "key_voice_audio_permission_showed", false);
            long timestamp = MainProcessPreference.getLong(service, "key_voice_audio_permission_timestamp", 0);

            if (System.currentTimeMillis() - timestamp > AUDIO_PERMISSION_INTERVAL) {
                MainProcessPreference.putLong(service, "key_voice_audio_permission_timestamp", 0);
                return false;
            } else {
                long timestampPrev = MainProcessPreference.getLong(service, "key_voice_audio_permission_prev_timestamp", 0);
                int countPerDay = MainProcessPreference.getInt(service, "key_voice_audio_permission_showed_count_per_day", 0);

                // The day is taken from a separate "previous" timestamp, which this method reads
                // but never writes.
                if (DateUtils.isToday(timestampPrev)) {
                    //当天显示次数已达上限，则不再显示
                    if (countPerDay >= 3) {
                        return false;
                    }
                } else {
                    //否则当天显示次数重置为0
                    countPerDay = 0;
                }

                //累计显示次数达到上限则不再显示，否则计数加1，累计加1，并记录时间
                int totalCount = MainProcessPreference.getInt(service, "key_voice_audio_permission_showed_total_count", 0);

                if (totalCount >= 6) {
                    return false;
                } else {
                    MainProcessPreference.putLong(service, "key_voice_audio_permission_timestamp", System.currentTimeMillis());
                    MainProcessPreference.putInt(service, "key_voice_audio_permission_showed_count_per_day", countPerDay + 1);
                    MainProcessPreference.putInt(service, "key_voice_audio_permission_showed_total_count", totalCount + 1);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only on Wi-Fi, only for an ApkTheme whose voice icon is unavailable. Repeats per theme
     * package back off: count 0 shows at once, count 1 after 8 h (28,800,000 ms), count 2 after 12
     * h (43,200,000 ms), and count 3 or more never.
     */
    private boolean checkIfShowVoiceUpdateThemeDialog(Context context) {
        if (NetworkUtils.isWifi(context)) {
            ThemeApi currentTheme = ThemeManager2.getInstance().currentTheme;
            if (!VoiceCandidate.isVoiceIconAvailable(currentTheme)) {
                if (currentTheme != null && (currentTheme instanceof ApkTheme)) {
                    String pkgName = ((ApkTheme) currentTheme).packageName;
                    int count = AlredorPreference.getIntPreference(context, "key_theme_voice_update_dialog_count" + pkgName, 0);
                    long interval = AlredorPreference.getLongPreference(context, "key_theme_voice_update_dialog_last_time" + pkgName, 0);
                    long timeInterval = System.currentTimeMillis() - interval;
                    DebugLog.d(TAG, "checkIfShowVoiceUpdateThemeDialog , pkgName : " + pkgName + " , count : " + count + ", interval : " + timeInterval);
                    if ((count == 0) || (count == 1 && timeInterval >= 8 * 60 * 60 * 1000) || (count == 2 && timeInterval >= 12 * 60 * 60 * 1000)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Sets the counter read by checkMessageKeyboardShowCount back to 0.
     */
    private void clearMessageKeyboardShowCount(Context context) {
        AlredorMultiProcessPreference.saveIntPreference(context, "key_message_keyboard_show_count", 0);
    }

    /**
     * Returns true once the counter has reached 2 and increments it otherwise: stored 0 -> false
     * (now 1), 1 -> false (now 2), 2 -> true with no further increment.
     */
    private boolean checkMessageKeyboardShowCount(Context context) {
        int count = AlredorMultiProcessPreference.getIntPreference(context, "key_message_keyboard_show_count", 0);
        if (count >= 2) {
            return true;
        } else {
            AlredorMultiProcessPreference.saveIntPreference(context, "key_message_keyboard_show_count", count + 1);
            return false;
        }
    }

    /**
     * Builds a full-screen rating dialog whose three buttons share the holder, and attaches it to
     * the input view's window; it is shown through showDialog, so the translate-panel filter
     * applies.
     */
    public void showRateDialog(Context context) {
        DialogHolder helper = new DialogHolder(context);

        InputView inputview = InputViewSwitcher.getInstance().inputView;
        Dialog dialog = null;

        if (inputview != null) {
            if (helper.dialog == null) {
                final Context ctx = helper.context;

                if (ctx != null) {
                    View view = View.inflate(ctx, R.layout.default_ime_dialog_rate, null);

                    view.findViewById(R.id.rate_now).setOnClickListener(new RateNowClickListener(helper,ctx));
                    view.findViewById(R.id.no_thanks).setOnClickListener(new NoThanksClickListener(helper));
                   view.findViewById(R.id.close).setOnClickListener(new RateCloseClickListener(helper));

                    helper.dialog = new Dialog(ctx, R.style.dialogNoTitleDialogSessionLog);

                    helper.dialog.setCanceledOnTouchOutside(false);
                    helper.dialog.setContentView(view);

                    Window window = helper.dialog.getWindow();
                    if (window != null) {
                        window.setWindowAnimations(0);

                        WindowManager.LayoutParams params = window.getAttributes();
                        // A dialog opened from an input method service needs the keyboard view's
                        // window token to be attached; the attached-dialog type places it above
                        // that window.
                        params.token = inputview.getWindowToken();
                        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                        params.height = WindowManager.LayoutParams.MATCH_PARENT;
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setAttributes(params);
                        // FLAG_NOT_FOCUSABLE keeps key focus away from the dialog window, so the
                        // app's editor stays the input target.
                        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                        dialog = helper.dialog;
                    }
                }
            } else {
                dialog = helper.dialog;
            }
        }
        showDialog(dialog);
    }

    /**
     * True only for existing users whose install version code is below 124 and who have not been
     * shown the emoji dialog; it reads installInfo without a null check.
     */
    private boolean checkIfShowUploadEmojiDialog(Context context) {
        return !App.getInstance().installInfo.newUser
                && !MainProcessPreference.getBoolean(context, "key_show_ios_emoji_dialog", false)
                && App.getInstance().installInfo.installVersionCode < 124;
    }

    /**
     * Fits an existing dialog over the keyboard area only: bottom gravity, full screen width, and
     * a height equal to the main keyboard height plus its bottom padding. It does nothing when the
     * dialog has no window or there is no input view.
     */
    public static void handleShowParamsCoverKeyboard(Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        View inputView = InputViewSwitcher.getInstance().inputView;
        if (inputView == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.token = inputView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        params.gravity = Gravity.BOTTOM;
        int width = KeyboardHeightManager.getScreenWidth(App.getInstance());
        params.width = width;
        int height = KeyboardHeightManager.getMainKeyboardHeight(App.getInstance());
        height += KeyboardHeightManager.getBottomPadding(App.getInstance());
        params.height = height;

        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    /**
     * Same construction as showRateDialog with the feedback layout; the send label is auto-fitted
     * so it stays readable at any keyboard width.
     */
    public void showFeedbackDialog(Context context) {
        DialogHolder helper = new DialogHolder(context);

        InputView inputview = InputViewSwitcher.getInstance().inputView;
        Dialog dialog = null;

        if (inputview != null) {
            if (helper.dialog == null) {
                final Context ctx = helper.context;

                if (ctx != null) {
                    View view = View.inflate(ctx, R.layout.default_ime_dialog_feedback, null);

                    view.findViewById(R.id.send).setOnClickListener(new FeedbackClickListener(helper,ctx));
                    view.findViewById(R.id.later).setOnClickListener(new CloseClickListener(helper));
                    view.findViewById(R.id.close).setOnClickListener(new CancelClickListener(helper));
                    TextView send_feedback_btn = view.findViewById(R.id.send_feedback_btn);
                    ViewUtils.autoFitText(send_feedback_btn);

                    helper.dialog = new Dialog(ctx, R.style.dialogNoTitleDialogSessionLog);

                    helper.dialog.setCanceledOnTouchOutside(false);
                    helper.dialog.setContentView(view);

                    Window window = helper.dialog.getWindow();
                    if (window != null) {
                        window.setWindowAnimations(0);

                        WindowManager.LayoutParams params = window.getAttributes();
                        params.token = inputview.getWindowToken();
                        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
                        params.height = WindowManager.LayoutParams.MATCH_PARENT;
                        params.width = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setAttributes(params);
                        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                        dialog = helper.dialog;
                    }
                }
            } else {
                dialog = helper.dialog;
            }
        }
        showDialog(dialog);
    }

    /**
     * True while the keyguard restricts input, i.e. the screen is locked.
     */
    private boolean isLockScreen(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // 如果键盘锁定或键盘已设置密码
        return km.inKeyguardRestrictedInputMode();
    }

    /**
     * Static so other classes can use the screen-state check as well.
     */
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * One-shot: the first time the current theme is an ApkTheme named "piano", it clears
     * "key_first_use_piano" and returns true; every later call returns false.
     */
    private boolean shouldShowPianoDialog(Context context) {
        ThemeApi currentTheme = ThemeManager2.getInstance().currentTheme;
        if (currentTheme instanceof ApkTheme && "piano".equals(((ApkTheme) currentTheme).getThemeName())
                && AlredorPreference.getBooleanPreference(context, "key_first_use_piano", true)) {
            AlredorPreference.saveBooleanPreference(context, "key_first_use_piano", false);
            return true;
        }
        return false;
    }

    /**
     * Compares the stored locale string with the default locale and saves the current one whenever
     * they differ. The first recording (stored null) never triggers; later it returns true only if
     * a subtype exists for the new locale and the current subtype's name differs from it.
     */
    private boolean shouldShowLocaleChangedDialog() {
        String savedLocale = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_system_locale", null);
        String currentLocale = Locale.getDefault().toString();
        if (TextUtils.equals(savedLocale, currentLocale)) {
            return false;
        }
        AlredorMultiProcessPreference.saveStringPreference(App.getInstance(), "key_system_locale", currentLocale);
        Subtype subtype = SubtypeManager.findSubtypeForLocale(com.android.inputmethod.latin.utils.LocaleUtils.toLocale(currentLocale));
        // 首次记录系统语言时不弹出
        return savedLocale != null && subtype != null
                && !TextUtils.equals(currentLocale, SubtypeManager.getCurrentSubtype().name);
    }

    /**
     * Requires 30 minutes (2 in test) since the first-enter timestamp, the dialog not yet shown,
     * the show count below SessionLogDialog's maximum, and the word-log switch off. A timestamp
     * still at its default 0 passes the time check at once.
     */
    private boolean checkIfShowSessionLogDialog(Context context) {
        long firstTimeEnterTime = AlredorPreference.getLongPreference(context, "key_first_time_enter_alredor_timestamp", 0);

        // in test environment, at least 2 minutes must pass after the first entering.
        // in product, 30 minutes.
        long timeToLeave = ServerEnvironment.isTestEnvironment() ? TIME_INTERVAL_DEBUG_WORDLOG : 30 * 60 * 1000;
        if (System.currentTimeMillis() - firstTimeEnterTime < timeToLeave) {
            return false;
        }

        boolean hasShowSessionLogDialog = MainProcessPreference.getBoolean(context, "key_has_show_session_log_dialog", false);
        if (hasShowSessionLogDialog) {
            return false;
        }

        int sessionLogShowCount = MainProcessPreference.getInt(App.getInstance().getApplicationContext(), "key_session_log_dialog_show_count", 0);
        if (sessionLogShowCount >= SessionLogDialog.SESSION_DIALOG_MAX_SHOW_COUNT) {
            return false;
        }

        //wordlog开关未打开时才显示
        return !readSwitch(context);
    }

    /**
     * Returns the stored popup JSON, or null when it is empty or fails to parse; with clearContent
     * set, the stored string is erased even when parsing failed.
     */
    private JSONObject checkIfShowMessageKeyboardDialog(Context context, boolean clearContent) {
        String content = AlredorMultiProcessPreference.getStringPreference(context, "key_message_keyboard_popup", "");
        if (TextUtils.isEmpty(content)) {
            return null;
        }

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (clearContent) {
            AlredorMultiProcessPreference.saveStringPreference(context, "key_message_keyboard_popup", "");
        }

        return jsonObject;
    }

    /**
     * Portrait only, and only on the "pre_zte_in_0" channel when the device is provisioned and the
     * "ro.miui.region" property is "IN". It also needs data collection confirmed, the dialog not
     * yet shown and a cached area.
     */
    public static boolean shouldLanguageRecommendDialog(@NonNull Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        if (!isPortrait) {
            return false;
        }
        String channel = App.getInstance().channel;
        boolean inChannel = false;
        // Any other channel leaves inChannel false, which returns false below.
        switch (channel) {
            case "pre_zte_in_0":
                String miuiRegion = RegionUtil.getSystemProperty("ro.miui.region", "");
                inChannel = Settings.Secure.getInt(App.getInstance().getContentResolver(), Settings.Secure.DEVICE_PROVISIONED, 0) == 1 && TextUtils.equals("IN", miuiRegion);
        }
        boolean isTargetDevice = inChannel;
        boolean confirmPrivacyAgree = DataCollectionHelper.isConfirmed();
        if (!isTargetDevice || !confirmPrivacyAgree) {
            return false;
        }
        boolean hasShown = haveShowLanguageRecommendDialog();
        if (hasShown) {
            return false;
        }

        if (AreaUtils.hasCachedArea()) {
            return true;
        }

        return false;
    }

    /**
     * 0 or 1: nextInt(100) gives 0 to 99, half of them even.
     */
    private int randomOddNum() {
        return new Random().nextInt(100) % 2;
    }

    /**
     * Reads "wordlog_switch" from the default shared preferences, false when it is unset.
     */
    private boolean readSwitch(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("wordlog_switch", false);
    }

    /**
     * 604,800,000 ms = 7 days.
     */
    private static boolean isInstalled7Days(Context context) {
        return isInstalledSomeDays(context, 604800000L);
    }

    /**
     * 86,400,000 ms = 1 day.
     */
    private static boolean isInstalledOneDays(Context context) {
        return isInstalledSomeDays(context, 86400000L);
    }

    /**
     * With no stored install time, the current time is saved and the method returns false, so the
     * first call after a reset always reports "not yet"; later calls measure from that saved time.
     */
    private static boolean isInstalledSomeDays(Context context, long time) {
        long installTimestamp = AlredorMultiProcessPreference.getLongPreference(context.getApplicationContext(), "key_install_time", 0);
        if (installTimestamp == 0) {
            installTimestamp = System.currentTimeMillis();
            AlredorMultiProcessPreference.saveLongPreference(context.getApplicationContext(), "key_install_time", installTimestamp);
        }
        return System.currentTimeMillis() - installTimestamp > time;
    }

    /**
     * True only when the current editor belongs to one of the four package names listed below;
     * false when there is no EditorInfo.
     */
    private boolean canSupportSmartReply() {
        EditorInfo editorInfo = mInputMethodService.getCurrentInputEditorInfo();
        if (editorInfo == null) {
            return false;
        }
        String packageName = editorInfo.packageName;
        if (TextUtils.equals("com.tencent.mobileqq", packageName)
                || TextUtils.equals("com.whatsapp", packageName)
                || TextUtils.equals("com.facebook.mlite", packageName)
                || TextUtils.equals("com.facebook.lite", packageName)) {
            return true;
        }

        return false;
    }


    /**
     * Uses the application context, so any Context the caller passes works.
     */
    public static boolean isUsed10Times(Context context) {
        int inputViewCount = AlredorPreference.getIntPreference(
                context.getApplicationContext(),
                "key_start_input_view",
                0);
        return inputViewCount >= MARK_INPUT_VIEW_TIMES;
    }


    /**
     * 2,592,000,000 ms = 30 days, written as a long because it exceeds the int range; with no
     * stored time (0) it is always true.
     */
    public static boolean isUserShowMarkDialogEnable(Context context) {
        long lastTime = MainProcessPreference.getLong(context, "key_start_mark_dialog_time", 0);
        return System.currentTimeMillis() - lastTime >= 2592000000L;

    }

    /**
     * Builds a SkinEntry for the broken theme and shows the dialog only when the given view is
     * visible, attached to that view's window. Both buttons register the entry; OK also opens
     * SkinIndexActivity as a new, top-cleared task, with entry 6 for a custom theme or entry 10
     * plus the skin name for a downloaded one.
     */
    public void showThemeErrorDialog(Context context, @Nullable View view, @NonNull FileTheme theme) {
        boolean customTheme = theme.isCustomTheme();
        final SkinEntry skin;
        if (customTheme) {
            skin = new GallerySkinEntry(theme.themeId, "", 0, 0, 0);
        } else {
            skin = new DownloadSkinEntry(-1, theme.themeId, "");
        }

        if (view != null && view.isShown()) {  //判断键盘view是否显示
            DialogBuilder builder = new DialogBuilder(context);
            if (customTheme) {
                builder.message = "The picture is broken and can't work. Try to customize a new theme?";
                builder.okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        skin.register(context);
                        Intent intent = new Intent(context, SkinIndexActivity.class);
                        intent.putExtra("extra_entry", 6);
                        intent.putExtra("tab_page", 0);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                };
                builder.cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        skin.register(context);
                    }
                };
            } else {
                builder.message = "The picture is broken and can't work. Try to fix it?";
                builder.okListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        skin.register(context);
                        Intent intent = new Intent(context, SkinIndexActivity.class);
                        intent.putExtra("extra_entry", 10);
                        intent.putExtra("extra_download_skin_id", skin.skinName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                };
                builder.cancelListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        skin.register(context);
                    }
                };
            }
            Dialog dialog = builder.create();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.token = view.getWindowToken();
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(params);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            showDialog(dialog);
        }
    }

    /**
     * The one dialog this manager treats as current; every show path dismisses it before replacing
     * it, and isDialogShowing reads it.
     */
    private Dialog mAlertDialog;

    /**
     * 展示Dialog，翻译界面可见时只展示翻译语言和表情的Dialog，展示异常时返回false
     * @param dialog 要展示的Dialog
     */
    public boolean showDialog(@NonNull Dialog dialog) {
        // While the translate panel is visible only language and emotion dialogs pass; any other
        // is rejected before the current dialog is touched.
        if (InputViewSwitcher.getInstance().isTranslateVisible() && !(dialog instanceof LanguageDialog) && !(dialog instanceof EmotionListDialog)) {
            return false;
        }
        // The previous dialog is dismissed before show(); an exception from show() is logged to
        // statistics and reported as false.
        try {
            dismissAlertDialog();
            mAlertDialog = dialog;
            mAlertDialog.show();
            return true;
        } catch (Throwable e) {
            StatisticLogger.logEvent(200932, dialog != null ? dialog.toString() : "null");
            return false;
        }
    }

    /**
     * Checks only mAlertDialog, so dialogs shown outside this manager are not seen.
     */
    public boolean isDialogShowing() {
        return mAlertDialog != null && mAlertDialog.isShowing();
    }

    /**
     * Applies the same translate-panel filter as showDialog(Dialog).
     */
    public boolean showDialog(@NonNull IKeyboardDialog iKeyboardDialog) {
        return showDialog(iKeyboardDialog.getDialog());
    }

    /**
     * For DataCollectionPromptDialog the outcome is saved either way, so a failed show stores
     * false.
     */
    public boolean showDialogUnconditionally(@NonNull IKeyboardDialog iKeyboardDialog) {
        boolean showed = showDialogUnconditionally(iKeyboardDialog.getDialog());
        if (iKeyboardDialog instanceof DataCollectionPromptDialog) {
            AlredorMultiProcessPreference.saveBooleanPreference(App.getInstance(), "key_data_collection_dialog_has_show", showed);
        }

        return showed;
    }

    /**
     * No translate-panel filter; the previous dialog is still dismissed first, and an exception is
     * logged and returns false.
     */
    public boolean showDialogUnconditionally(Dialog dialog) {
        try {
            dismissAlertDialog();
            mAlertDialog = dialog;
            mAlertDialog.show();
            return true;
        } catch (Exception e) {
            DebugLog.e(TAG, "showDialogUnconditionally()...e: " + e);
            return false;
        }
    }

    /**
     * A failing dismiss is only logged; the field is cleared in every case, so isDialogShowing
     * then reports false.
     */
    public void dismissAlertDialog() {
        if (mAlertDialog != null) {
            try {
                mAlertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAlertDialog = null;
        }
    }

    /**
     * Dismissing here keeps a dialog from staying attached after the keyboard view goes away.
     */
    public void onFinishInputView() {
        dismissAlertDialog();
    }

    /**
     * Drops pending show messages and queued dialogs; a later showDialogIfNecessary can queue them
     * again.
     */
    public void destroy() {
        mDialogShowHandler.removeMessages(MSG_SHOW_DIALOG);
        mDialogShowHandler.removeMessages(MSG_SHOW_DIALOG_IMMEDIATELY);
        mQueue.clear();
        mImmediatelyQueue.clear();
        mList.clear();
    }

    /**
     * True in password or email fields, on the lock screen, with the screen off, while voice input
     * is active, while the translate panel is visible, or in landscape. An exception from any
     * check returns false, which allows showing.
     */
    public boolean isSceneNotShowDialog() {
        try {
            return com.android.inputmethod.latin.utils.EditorInfoUtils.isPasswordField(mInputMethodService.getCurrentInputEditorInfo()) || com.android.inputmethod.latin.utils.InputTypeUtils.isEmailEditor(
                    mInputMethodService.getCurrentInputEditorInfo())
                    || isLockScreen(App.getInstance())
                    || !isScreenOn(App.getInstance())
                    || VoiceSDKManager.getInstance().hasPresenter()
                    || InputViewSwitcher.getInstance().isTranslateVisible()
                    || App.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }catch(Exception e){
            return false;
        }
    }

    public boolean isInContainer(){
        EditorInfo editorInfo=mInputMethodService.getCurrentInputEditorInfo();
        return false;
    }

    /**
     * True until the user has confirmed the data-collection prompt.
     */
    public static boolean shouldShowDataCollectionDialog() {
        return !DataCollectionHelper.isConfirmed();
    }
}
