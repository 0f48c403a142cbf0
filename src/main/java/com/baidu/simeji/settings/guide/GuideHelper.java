/*
 * Counts, in multi-process preferences, checks that find the keyboard not selected, at widening
 * day intervals, up to a limit of 5. The singleton's constructor seeds the start time and, while
 * the count is under 5, subscribes to screen events and to the "poll_check_default" push. Each
 * push runs checkDefault, which bumps the count and timestamp once enough days have passed and
 * unregisters the push once the limit is reached. On screen-on, one queued intent is taken and
 * started unless the keyboard is already selected or the stored "key_uu_priority" value exceeds
 * 10.
 */
package com.baidu.simeji.settings.guide;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.baidu.simeji.App;
import com.baidu.simeji.common.push.MessageService;
import com.baidu.simeji.common.push.PushListener;
import com.baidu.alredor.common.receivers.ScreenOnReceiver;
import com.baidu.simeji.dialog.DialogManager;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class GuideHelper implements PushListener, ScreenOnReceiver.ScreenListener {

    private static final String PREF_ACTIVATING_NOTIF_COUNT = "key_activating_notification_count";
    private static final String PREF_LAST_ACTIVATING_NOTIF_TIME = "key_last_activating_notification_time";

    /**
     * Created on the first getInstance call, so the constructor's registrations happen only then.
     */
    private static GuideHelper instance;
    // false while the screen is off
    private boolean enabled;
    /**
     * A concurrent queue, so offers and polls from different threads need no extra locking.
     */
    private Queue<Intent> pendingIntents = new ConcurrentLinkedQueue<>();

    private GuideHelper() {
        enabled = true;
        int activatingCount = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), PREF_ACTIVATING_NOTIF_COUNT, 0);
        if (activatingCount < 5) {
            long beginTime = AlredorMultiProcessPreference.getLongPreference(App.getInstance(), PREF_LAST_ACTIVATING_NOTIF_TIME, 0L);
            // Seeding the time on first run makes the first count wait a full day from now; a zero
            // time would make the elapsed check in checkDefault pass at once.
            if (beginTime == 0L) {
                AlredorMultiProcessPreference.saveLongPreference(App.getInstance(), PREF_LAST_ACTIVATING_NOTIF_TIME, System.currentTimeMillis());
            }
            ScreenOnReceiver.addListener(this);
            MessageService.registerPushHandler(this, "poll_check_default");
        }
    }

    public static GuideHelper getInstance() {
        if (instance == null) {
            instance = new GuideHelper();
        }
        return instance;
    }

    /**
     * Debug log of the start of a default-keyboard check, before checkDefault runs.
     */
    public static void logCheckStart() {
        if (DebugLog.DEBUG) {
            DebugLog.d("GuideHelper", "check start");
        }
    }

    /**
     * while our keyboard is not the selected ime, count an activating notification at growing intervals;
     * stop polling once the count reaches 5.
     *
     * @param context
     */
    public static void checkDefault(Context context) {
        // While the dialog cooldown is running, nothing is read or written, and the push handler
        // stays registered even past the limit.
        if (!DialogManager.isCooldownOver()) {
            return;
        }
        int activatingCount = AlredorMultiProcessPreference.getIntPreference(App.getInstance(), PREF_ACTIVATING_NOTIF_COUNT, 0);
        if (DebugLog.DEBUG) {
            DebugLog.d("GuideHelper", "checkDefault: " + activatingCount);
        }
        if (activatingCount < 5) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean selected = InputMethodUtils.isCurrentImeSelected(context, imm);
            int interval = AlredorMultiProcessPreference.getIntPreference(context, "key_uu_priority", 10);

            // A selected keyboard, or a stored value above 10, ends the check without touching the
            // count or time.
            if (selected || interval > 10) {
                return;
            }
            long lastShownTime = AlredorMultiProcessPreference.getLongPreference(context, PREF_LAST_ACTIVATING_NOTIF_TIME, 0L);

            // wait 1, 3, 5, 7 or 9 days since the last count
            long now = System.currentTimeMillis();
            // The threshold is (count*2+1) days in milliseconds. Count 0 needs over 86,400,000 ms
            // and count 2 needs over 432,000,000 ms. The largest, 9 days at count 4, is
            // 777,600,000 and fits in an int.
            if (now - lastShownTime > (activatingCount * 2 + 1) * 86400000) {
                activatingCount++;
                AlredorMultiProcessPreference.saveIntPreference(context, PREF_ACTIVATING_NOTIF_COUNT, activatingCount);
                AlredorMultiProcessPreference.saveLongPreference(context, PREF_LAST_ACTIVATING_NOTIF_TIME, System.currentTimeMillis());
            }
        } else {
            // Reached only when a check runs with the count already at 5 or more, so the handler
            // is removed on a later check than the one that reaches the limit.
            MessageService.removePushHandler("poll_check_default");
        }
    }

    @Override
    public void onPush() {
        checkDefault(App.getInstance());
    }

    @Override
    public void onScreenOn() {
        enabled = true;
        Context context = App.getInstance();
        // Only one intent is taken per screen-on. It leaves the queue before the checks below, so
        // if they return early it is neither started nor requeued.
        Intent intent = pendingIntents.poll();
        if (intent != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean selected = InputMethodUtils.isCurrentImeSelected(context, imm);
            int interval = AlredorMultiProcessPreference.getIntPreference(context, "key_uu_priority", 10);
            if (selected || interval > 10) {
                return;
            }
            context.startActivity(intent);
        }


    }

    @Override
    public void onScreenOff() {
        enabled = false;
    }

    @Override
    public void onUserPresent() {
        enabled = true;
    }

}
