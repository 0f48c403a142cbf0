/*
 * Queues popup dialogs by priority and shows them one at a time on the main thread, inside the
 * activity assigned to the activity field. updateCheckTask decides whether an app-update dialog
 * and a skin-update dialog are due and adds them to the queue. If the 30-minute cooldown since the
 * last shown dialog has passed, it also posts a show message for 500 ms later. DialogHandler takes
 * the dialog with the lowest priority number off the queue and either shows it, stamping the
 * cooldown time, or puts it back. shownClasses mirrors which dialog classes are queued, so the
 * update dialog is not queued twice.
 */
package com.baidu.simeji.dialog;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.android.inputmethod.latin.utils.WeakOwnerHandler;
import com.baidu.simeji.App;
import com.baidu.alredor.common.util.DateUtils;
import com.baidu.simeji.popupwindow.update.UpdateInfoBean;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.update.UpdateDialogHelper;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.widget.BaseRunnable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * 弹窗管理
 */
public class DialogManager {
    private static volatile DialogManager instance;
    private DialogHandler handler = new DialogHandler(this, Looper.getMainLooper());
    /**
     * PriorityQueue polls the smallest element first, so a lower getPriority is shown earlier:
     * UpdateDialog (2) comes before SkinUpdateDialog (3). Nulls sort first.
     */
    private Comparator<DialogContent> priorityComparator = new Comparator<DialogContent>() {
        @Override
        public int compare(DialogContent lhs, DialogContent rhs) {
            if (lhs == null && rhs == null) {
                return 0;
            }
            if (lhs == null) {
                return -1;
            }
            if (rhs == null) {
                return 1;
            }
            return lhs.getPriority() - rhs.getPriority();
        }
    };

    /**
     * Cleared at the end of updateCheckTask; nothing in this class sets it.
     */
    public boolean scheduled;
    private android.support.v4.app.DialogFragment currentDialog;
    private PriorityQueue<DialogContent> dialogQueue = new PriorityQueue<>(10, priorityComparator);
    private List<Class<? extends DialogContent>> shownClasses = new ArrayList<>();
    /**
     * Host for the dialog fragments; showDialog refuses to show anything while this is null or
     * finishing.
     */
    public FragmentActivity activity;
    public BaseRunnable updateCheckTask = new BaseRunnable() {
        @Override
        public void run() {
            UpdateInfoBean updateInfoBean = null;
            boolean shouldShowUpdateDialog = UpdateDialogHelper.shouldShowUpdate();
            if (shouldShowUpdateDialog) {
                updateInfoBean = UpdateDialogHelper.loadUpdateInfo();
            }

            // The class check keeps a second update dialog out of the queue while one is still
            // waiting.
            if (updateInfoBean != null && !shownClasses.contains(UpdateDialog.class)) {
                dialogQueue.add(com.baidu.simeji.dialog.UpdateDialog.newInstance(updateInfoBean));
                shownClasses.add(com.baidu.simeji.dialog.UpdateDialog.class);
            }
            boolean shouldShowSkinUpdateDialog = false;
            String updateJson = AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "key_skin_update_list", "");
            long lastShowTime = AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "key_skin_update_list_show_time", 0);
            // When the last show was not today, the daily counter is reset before it is read.
            if (!DateUtils.isToday(lastShowTime)) {
                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(), "key_skin_update_list_times_today", 0);
            }
            int times = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_skin_update_list_times_today", 0);
            int totalTimes = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), "key_skin_update_list_times", 0);
            // The skin dialog is queued only when skin data is pending, fewer than 3 have been
            // queued today, fewer than 9 ever, and more than 3 hours (10,800,000 ms) have passed
            // since its last show. The counters grow when the dialog is queued, not when it is
            // shown.
            if (TextUtils.isEmpty(updateJson) || times >= 3 || totalTimes >= 9 || System.currentTimeMillis() - lastShowTime <= 3 * 60 * 60 * 1000) {
                shouldShowSkinUpdateDialog = false;
            } else {
                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(),
                        "key_skin_update_list_times_today", times + 1);
                AlredorMultiProcessPreference.saveIntPreference(App.getInstance(),
                        "key_skin_update_list_times", totalTimes + 1);
                shouldShowSkinUpdateDialog = true;
            }
            if (shouldShowSkinUpdateDialog) {
                dialogQueue.add(new SkinUpdateDialog());
                shownClasses.add(SkinUpdateDialog.class);
            }
            // The show message is skipped when one is already pending or a dialog was shown less
            // than 30 minutes ago; queued dialogs then wait for a later run.
            if (!dialogQueue.isEmpty() && !handler.hasMessages(DialogHandler.MSG_SHOW_DIALOG)
                    && isCooldownOver()) {
                handler.sendEmptyMessageDelayed(DialogHandler.MSG_SHOW_DIALOG, 500);
            }

            scheduled = false;
        }
    };


    private DialogManager() {
    }

    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any exception from dismiss is swallowed, and the reference is cleared either way, so
     * currentDialog is null afterwards.
     */
    public final void dismissCurrent() {
        if (currentDialog != null) {
            try {
                currentDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            currentDialog = null;
        }
    }

    /**
     * True when more than 1,800,000 ms have passed since dialog_last_show_time, which the handler
     * writes after each successful show; a missing value of 0 counts as over.
     */
    public static boolean isCooldownOver() {
        long lastShowTime = AlredorMultiProcessPreference.getLongPreference(App.getInstance(), "dialog_last_show_time", 0);
        return System.currentTimeMillis() - lastShowTime > 30 * 60 * 1000;
    }

    public static void saveLastShowTime(long showTime) {
        AlredorMultiProcessPreference.saveLongPreference(App.getInstance(), "dialog_last_show_time", showTime);
    }

    /**
     * Returns false only for a missing or finishing activity, an empty tag, or a Throwable
     * escaping the outer block. An Exception from the fragment transaction is logged, and the
     * method still returns true.
     */
    private boolean showDialog(@NonNull DialogContent content) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        android.support.v4.app.DialogFragment dialog = content.getFragment();
        String dialogTag = content.getDialogTag();
        if (TextUtils.isEmpty(dialogTag)) {
            return false;
        }
        try {
            // The previous dialog is dismissed before the new one replaces it in currentDialog.
            dismissCurrent();
            currentDialog = dialog;
            try {
                FragmentManager fm = activity.getSupportFragmentManager();
                if (fm != null) {
                    fm.beginTransaction().add(currentDialog, dialogTag).commit();
                    // onShown runs right after commit, which schedules the transaction rather than
                    // running it, so the fragment may not be visible yet.
                    content.onShown();
                }
            } catch (Exception e) {
                DebugLog.e(e);
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * Any failure reading the keyguard state is treated as unlocked.
     */
    public static boolean isKeyguardLocked() {
        try {
            KeyguardManager keyguardManager = (KeyguardManager) App.getInstance().getSystemService(
                    Context.KEYGUARD_SERVICE);
            return keyguardManager.inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        }
    }

    /**
     * Runs on the main looper; each MSG_SHOW_DIALOG message shows at most one queued dialog.
     */
    static final class DialogHandler extends WeakOwnerHandler<DialogManager> {
        private final static int MSG_SHOW_DIALOG = 634;

        DialogHandler(DialogManager owner, Looper mainLooper) {
            super(owner, mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The owner can be absent, in which case the message is dropped.
            DialogManager manager = ownerReference.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case MSG_SHOW_DIALOG:
                    DialogContent dialog = manager.dialogQueue.poll();
                    if (dialog != null) {
                        manager.shownClasses.remove(dialog.getClass());
                        // A locked screen, a visible current dialog or a failed show puts the
                        // dialog and its class back. The dialog is tried again only when another
                        // show message arrives.
                        if (DialogManager.isKeyguardLocked()
                                || (manager.currentDialog != null && manager.currentDialog.isVisible()) || !manager.showDialog(dialog)) {
                            manager.shownClasses.add(dialog.getClass());
                            manager.dialogQueue.add(dialog);
                        } else {
                            DialogManager.saveLastShowTime(System.currentTimeMillis());
                        }
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
